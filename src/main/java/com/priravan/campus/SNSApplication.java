/*
 * Keeps the app's shared session state in static fields and in the default SharedPreferences, so
 * any screen can read it without passing objects around. onCreate runs first. It loads the
 * preferences into mPref, builds the six school-year labels and the semester list, stores the
 * instance for getInstance, and starts the map manager; the accessors that read mPref, years or
 * semesters depend on that having happened. Lists of children, classes, students, exam types and
 * courses live only in memory, while the selected index for each is saved as a preference. The
 * getCurrent... methods combine the two and fall back to a blank placeholder when the index does
 * not fit the list.
 */
package com.priravan.campus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.priravan.campus.types.Child;
import com.priravan.campus.types.ClassList;
import com.priravan.campus.types.ExamTypeAndCourse;
import com.priravan.campus.types.teacher.Student;
import com.priravan.campus.types.teacher.User;
import com.priravan.campus.utils.AsyncImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SNSApplication extends Application {

	public static final String INTENT_ACTION_LOGGED_IN = "com.priravan.campus.intent.action.LOGGED_IN";
	public static final String INTENT_ACTION_LOGGED_NEED_REFRESH = "com.priravan.campus.intent.action.NEED_REFRESH";
	public static final String INTENT_ACTION_LOGGED_OUT = "com.priravan.campus.intent.action.LOGGED_OUT";

	private static final String TAG = "SNSApplication";
	
	public final static int RefreshFromList = 1;
	public final static int RefreshFromNotif = 2;

	/**
	 * Set to the running instance in onCreate; getInstance returns it and the map listener
	 * dereferences it, so both see null before onCreate has run.
	 */
	private static SNSApplication sns = null;
	public static final String mStrKey = "YOUR_BAIDU_MAP_KEY";
	public static Boolean versionChange = false;
	public static boolean inChat = false;
	/**
	 * Assigned in onCreate; every static preference getter and setter dereferences it, so calling
	 * one earlier throws NullPointerException.
	 */
	public static SharedPreferences mPref;

	/**
	 * Held only for the life of the process; only the selected index survives a restart, through
	 * the "current_child_position" preference.
	 */
	private static ArrayList<Child> children;
	private static String[] childNames;
	private static ArrayList<ClassList.ClassListItem> classListItems;
	private static String[] classNames;
	private static ArrayList<Student> stuList;
	private static ArrayList<ExamTypeAndCourse.ItemType> examTypelist;
	private static ArrayList<ExamTypeAndCourse.ItemType> courselist;
	
	private static Activity activity = new Activity();
	
	public static AsyncImageLoader asyncImageLoader;
	
	private static String mobilelogin = "";
	
	/**
	 * In-memory only, so a value passed to setRefreshMin reverts to 30 when the process restarts.
	 */
	private static int refreshmin = 30;
	
	private static String teacherName;
	private static int teacherId;
	
	private static String parentsname;
	private static String parentswork;
	private static String parentsphone;
	
	/**
	 * Six "start-end" labels built in onCreate; index 4 is the school year containing today and is
	 * the default for getYear.
	 */
	private static String[] years;
	private static String[] semesters;
	
	private static boolean isreLogin = false;
	
	private static boolean hasPower = true;
	
	public static String[] getYears() {
		return years;
	}
	public static String[] getSemesters() {
		return semesters;
	}
	
	public static int getTeacherId() {
		return teacherId;
	}
	
	public static String getParentsPhone() {
		return parentsphone;
	}
	
	public static String getParentsWork() {
		return parentswork;
	}
	
	public static String getParentsName() {
		return parentsname;
	}
	
	public static void setParentsName(String _name) {
		parentsname = _name;
	}
	
	public static void setParentsWork(String _work) {
		parentswork = _work;
	}
	
	public static void setParentsPhone(String _phone) {
		parentsphone = _phone;
	}
	
	public static void setTeacherId(int _teacherid) {
		teacherId = _teacherid;
	}
	
	public static String getTeacherName() {
		// Returns the literal text "null" instead of a null reference when no name has been set,
		// so callers can display or concatenate it without a check.
		return teacherName != null ? teacherName : "null";
	}
	
	public static void setTeacherName(String _teachernames) {
		teacherName = _teachernames;		
	}
	
	public static String getYear() {
		// With nothing stored this yields years[4]: in October 2023 that is "2023-2024", and in
		// March 2024 it is also "2023-2024".
		return mPref.getString("year", years[4]);
	}
	
	public static void setYear(String year) {
		SharedPreferences.Editor ed = mPref.edit();
		ed.putString("year", year);
		// commit writes synchronously, so the value is stored before the setter returns; each
		// preference setter in this class does the same.
		ed.commit();
	}
	
	public static String getYMD() {
		// Unlike year and semester, ymd and route have no fallback and come back null until set.
		return mPref.getString("ymd", null);
	}
	
	public static void setYMD(String ymd) {
		SharedPreferences.Editor ed = mPref.edit();
		ed.putString("ymd", ymd);
		ed.commit();
	}
	
	public static String getRoute() {
		return mPref.getString("route", null);
	}
	
	public static void setRoute(String route) {
		SharedPreferences.Editor ed = mPref.edit();
		ed.putString("route", route);
		ed.commit();
	}
	
	public static String getSemester() {
		// Falls back to the first entry of the semester_array resource, so that resource needs at
		// least one item.
		return mPref.getString("semester", semesters[0]);
	}
	
	public static void setSemester(String semester) {
		SharedPreferences.Editor ed = mPref.edit();
		ed.putString("semester", semester);
		ed.commit();
	}
	
	@Override
	public void onCreate() {
		
		try {
			// Class.forName initialises AsyncTask here, on the thread running onCreate; a missing
			// class is silently ignored.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			// AsyncTask is not present
		}
		
		super.onCreate();
		Log.i(TAG, "oncreate");
	
	    mPref = PreferenceManager.getDefaultSharedPreferences(this);
	    // The year and month come from the fixed zone "GMT+8", not from the device's default zone.
	    Time jTime = new Time("GMT+8");  
	    jTime.setToNow();
	    // Time.month counts from 0; the school year starts in September (month index 8). From then
	    // on the window ends one year ahead of the current year Y and years[4] is "Y-(Y+1)". In
	    // the months before it years[4] is "(Y-1)-Y".
	    if (jTime.month >= 8) {
	    	// In October 2023 this branch gives "2019-2020" through "2024-2025", with the current
	    	// year's label at index 4.
	    	years = new String[6];
	    	years[0] = jTime.year - 4 + "-" + (jTime.year - 3);
	    	years[1] = jTime.year - 3 + "-" + (jTime.year - 2);
	    	years[2] = jTime.year - 2 + "-" + (jTime.year - 1);
	    	years[3] = jTime.year - 1 + "-" + (jTime.year);
	    	years[4] = jTime.year + "-" + (jTime.year + 1);
	    	years[5] = jTime.year + 1 + "-" + (jTime.year + 2);
	    }
	    else {
	    	// In March 2024 this branch also gives "2019-2020" through "2024-2025", because the
	    	// school year that began the previous September is still current.
	    	years = new String[6];
	    	years[0] = jTime.year - 5 + "-" + (jTime.year - 4);
	    	years[1] = jTime.year - 4 + "-" + (jTime.year - 3);
	    	years[2] = jTime.year - 3 + "-" + (jTime.year - 2);
	    	years[3] = jTime.year - 2 + "-" + (jTime.year - 1);
	    	years[4] = jTime.year - 1 + "-" + (jTime.year);
	    	years[5] = jTime.year + "-" + (jTime.year + 1);
	    }
	    semesters = this.getResources().getStringArray(R.array.semester_array);
		// Must be set before initEngineManager, because a failed init shows its toast through
		// getInstance(), which would otherwise return null.
		sns = this;
		initEngineManager(this);
		asyncImageLoader = new AsyncImageLoader();
	}
	
	public BMapManager bMapMan = null;	
	
	
	/**
	 * Reuses an existing manager but calls init with the key on every call; a false return only
	 * shows a long toast and startup continues.
	 */
	public void initEngineManager(Context context) {
		if (bMapMan == null) {
			bMapMan = new BMapManager(context);
		}
		if (!bMapMan.init(mStrKey,new MyGeneralListener())) {
			Toast.makeText(SNSApplication.getInstance().getApplicationContext(), 
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}	
	}

	/**
	 * Static nested class that reaches the application through sns. A network-state callback shows
	 * a toast for any error code, while a permission callback reacts only to code 300, clearing
	 * m_bKeyRight after its toast; other codes are ignored.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
    
		@Override
    	public void onGetNetworkState(int iError) {
    		Toast.makeText(sns.getApplicationContext(), "您的网络出错啦！",
    				Toast.LENGTH_LONG).show();
    	}

		@Override
    	public void onGetPermissionState(int iError) {
    		if (iError == 300) {
	    		Toast.makeText(sns.getApplicationContext(), 
	    				"请在Mapview.java文件输入正确的授权Key！",Toast.LENGTH_LONG).show();
	    		sns.m_bKeyRight = false;
    		}
    	}
    }
	
	public static SNSApplication getInstance() {
        return sns;
    }
	
	@Override
    public void onTerminate() {
        super.onTerminate();
        // 程序终止的时候执行
        System.out.println("TERMINATE!!");
        // The null check plus reset means a repeated call does nothing rather than destroying the
        // manager twice.
        if (bMapMan != null) {
        	bMapMan.destroy();
        	bMapMan = null;
        }
    }
    
    boolean m_bKeyRight = true;

    Map<Integer, String> teacherMap = new HashMap<Integer, String>();
	
    private static User currentUser;
	public static String getToken() {
		// An empty string, not null, comes back when no token has been saved.
		return mPref.getString("token", "");
	}

	public static Child getCurrentChild() {
		Child child = null;
		// The test reduces to: list null, list empty, or stored position at or past the end. For
		// example, with two children and a stored position of 2, a new Child with id 0 and empty
		// name is returned.
		if ((children != null && children.size() == 0) || (children == null)
				|| (children != null && children.size() != 0 && getCurrentPosition() >= children.size())) {
			child = new Child();
			child.setId(0);
			child.setName("");
		} else {
			child = children.get(getCurrentPosition());
		}
		return child;
	}

	public static String getCurrentChildName() {
		return getCurrentChild().getName();
	}

	public static void setCurrentPosition(int position) {
		SharedPreferences.Editor ed = mPref.edit();
		ed.putInt("current_child_position", position);
		ed.commit();
	}

	public static int getCurrentPosition() {
		// Defaults to 0, the first child in the list.
		return mPref.getInt("current_child_position", 0);
	}

	public static ArrayList<Child> getChildren() {
		return children;
	}

	public static void setChildren(ArrayList<Child> children1) {
		children = children1;
	}

	public static String[] getChildNames() {
		if (children == null || children.size() <= 0) {
			// Returns one empty string rather than an empty array, so callers always get at least
			// one entry.
			childNames = new String[]{""};
		} else {
			childNames = new String[children.size()];
			for (int i = 0; i < children.size(); i++) {
				childNames[i] = children.get(i).getName();
			}
		}
		return childNames;
	}
	
	public static int[] getChildIds() {
		int[] ids = null;
		// Null and empty lists both give a zero-length array here.
		if (children == null) {
			ids = new int[0];
		} else {
			ids = new int[children.size()];
			for (int i = 0; i < children.size(); i++) {
				ids[i] = children.get(i).getId();
			}
		}
		return ids;
	}
	
	public static String[] getChildSchoolNames() {
		String[] childSchools = null;
		// Only a null list gives the single-empty-string array; an empty non-null list gives a
		// zero-length array, unlike getChildNames.
		if (children == null) {
			childSchools =  new String[]{""};
		} else {
			childSchools = new String[children.size()];
			for (int i = 0; i < children.size(); i++) {
				childSchools[i] = children.get(i).getSchoolName();
			}
		}
		return childSchools;
	}
	
	public static void clearData() {
	}
	
	//Class info and list
	public static ClassList.ClassListItem getCurrentCls() {
		ClassList.ClassListItem cls = null;
		if ((classListItems != null && classListItems.size() == 0) || (classListItems == null)
				|| (classListItems != null && classListItems.size() != 0 && getCurrentClsPosition() >= classListItems.size())) {
			cls = new ClassList.ClassListItem();
			cls.setclassid("0");
			cls.setclassname("");
		} else {
			cls = classListItems.get(getCurrentClsPosition());
		}
		return cls;
	}

	public static String getCurrentClsName() {
		return getCurrentCls().getclassname();
	}
	
	public static ArrayList<ClassList.ClassListItem> getClsList() {
		return classListItems;
	}

	public static void setClsList(ArrayList<ClassList.ClassListItem> clsList) {
		classListItems = clsList;
	}

	public static String[] getClsNames() {
		if (classListItems == null || classListItems.size() <= 0) {
			classNames = new String[]{""};
		} else {
			classNames = new String[classListItems.size()];
			for (int i = 0; i < classListItems.size(); i++) {
				classNames[i] = classListItems.get(i).getclassname();
			}
		}
		return classNames;
	}

	public static int[] getClsIds() {
		int[] ids = null;
		if (classListItems == null) {
			ids = new int[0];
		} else {
			ids = new int[classListItems.size()];
			for (int i = 0; i < classListItems.size(); i++) {
				// Class ids are stored as strings and parsed here, so a non-numeric id throws
				// NumberFormatException.
				ids[i] = Integer.valueOf(classListItems.get(i).getclassid());
			}
		}
		return ids;
	}
	
	public static void setCurrentClsPosition(int position) {
		SharedPreferences.Editor ed = mPref.edit();
		ed.putInt("current_class_position", position);
		ed.commit();
	}

	public static int getCurrentClsPosition() {
		return mPref.getInt("current_class_position", 0);
	}
	
	public static void setStudents(ArrayList<Student> _stuList) {
		stuList = _stuList;
	}

	public static String[] getStuNames() {
		if (stuList != null && stuList.size() > 0) {
			String[] stuNames = new String[stuList.size()];
			for (int i = 0; i < stuList.size(); i++) {
				stuNames[i] = stuList.get(i).getName();
			}
			return stuNames;
		} else {
			// Unlike the child and class name getters, an empty or missing student list gives
			// null, so callers must check for it.
			return null;
		}
	}
	
	public static void setCurrentStuPosition(int position) {
		SharedPreferences.Editor ed = mPref.edit();
		ed.putInt("current_stu_position", position);
		ed.commit();
	}

	public static int getCurrentStuPosition() {
		// Defaults to -1 to mean no student is selected, which getCurrentStu checks explicitly;
		// the child and class lookups have no such check.
		return mPref.getInt("current_stu_position", -1);
	}
	
	public static Student getCurrentStu() {
		Student stu = null;
		if ((stuList != null && stuList.size() == 0) || (stuList == null) || getCurrentStuPosition() < 0
				|| (stuList != null && stuList.size() != 0 && getCurrentStuPosition() >= stuList.size())) {
			stu = new Student();
			stu.setId(0);
			stu.setName("");
		} else {
			stu = stuList.get(getCurrentStuPosition());
		}
		return stu;
	}
	
	public static int getUserIdentity() {
		// identity_id is stored as a string and parsed; with nothing saved the default "0" gives
		// 0, and non-numeric text throws NumberFormatException. getCurrentUserId parses ParentsUid
		// the same way.
		return Integer.valueOf(mPref.getString("identity_id", "0"));
	}
	
	public static int getCurrentUserId() {
		return Integer.valueOf(mPref.getString("ParentsUid", "0"));
	}
	
	public static void setCurrentUser(User user1) {
		currentUser = user1;
		
	}
	public static User getCurrentUser() {
		return currentUser;
	}
	
	public static String getCurrentUserName() {
		// Gives the user's real name, or an empty string when no user has been set.
		return getCurrentUser() != null ? getCurrentUser().getRealname() : "";
	}
	
	
	public static void setExamTypes(ArrayList<ExamTypeAndCourse.ItemType> _examTypes) {
		
		// Keeps the caller's list itself and inserts a "全部" entry with an empty id at index 0.
		// Saved position 0 therefore selects that entry and position k selects the caller's item
		// k-1. The caller's list is modified, and passing the same list twice adds a second such
		// entry.
		examTypelist = _examTypes;	
		if (examTypelist != null) {
			ExamTypeAndCourse.ItemType i = new ExamTypeAndCourse.ItemType();
			i.setId("");
			i.setName("全部");
			examTypelist.add(0, i);
		}
	}
	
	public static void setCurrentExamTypesPosition(int currentExamTypesPosition) {
		SharedPreferences.Editor ed = mPref.edit();
		ed.putInt("current_examtype_position", currentExamTypesPosition);
		ed.commit();
	}
	
	public static int getCurrentExamTypePosition() {
		return mPref.getInt("current_examtype_position", 0);
	}
	
	public static ExamTypeAndCourse.ItemType getCurrentExamType() {
		ExamTypeAndCourse.ItemType cet = null;
		if ((examTypelist != null && examTypelist.size() == 0) || (examTypelist == null)
				|| (examTypelist != null && examTypelist.size() != 0 && getCurrentExamTypePosition() >= examTypelist.size())) {
			// The placeholder's id is empty, the same as the inserted "全部" entry's, so the id
			// alone does not tell the two apart.
			cet = new ExamTypeAndCourse.ItemType();
			cet.setId("");
			cet.setName("");
		} else {
			cet = examTypelist.get(getCurrentExamTypePosition());
		}
		return cet;
	}
	
	public static String[] getExamTypeNames() {
		// Once a list is set it holds at least the inserted entry, so null here means no list has
		// been set.
		if (examTypelist != null && examTypelist.size() > 0) {
			String[] examTypeNames = new String[examTypelist.size()];
			for (int i = 0; i < examTypelist.size(); i++) {
				examTypeNames[i] = examTypelist.get(i).getName();
			}
			return examTypeNames;
		} else {
			return null;
		}
	}
	
	public static void setCourses(ArrayList<ExamTypeAndCourse.ItemType> _courses) {
		// Same as setExamTypes: the caller's list gains a leading "全部" entry, shifting every saved
		// course position by one.
		courselist = _courses;
		if (courselist != null) {
			ExamTypeAndCourse.ItemType i = new ExamTypeAndCourse.ItemType();
			i.setId("");
			i.setName("全部");
			courselist.add(0, i);
		}
	}
	
	public static void setCurrentCoursePosition(int currentCoursePosition) {
		SharedPreferences.Editor ed = mPref.edit();
		ed.putInt("current_course_position", currentCoursePosition);
		ed.commit();
	}
	
	public static int getCurrentCoursePosition() {
		return mPref.getInt("current_course_position", 0);
	}
	
	public static ExamTypeAndCourse.ItemType getCurrentCourse() {
		ExamTypeAndCourse.ItemType cet = null;
		// Same fallback rule as getCurrentExamType, against the course list and
		// "current_course_position".
		if ((courselist != null && courselist.size() == 0) || (courselist == null)
				|| (courselist != null && courselist.size() != 0 && getCurrentCoursePosition() >= courselist.size())) {
			cet = new ExamTypeAndCourse.ItemType();
			cet.setId("");
			cet.setName("");
		} else {
			cet = courselist.get(getCurrentCoursePosition());
		}
		return cet;
	}
	
	public static String[] getCourseNames() {
		if (courselist != null && courselist.size() > 0) {
			String[] cetNames = new String[courselist.size()];
			for (int i = 0; i < courselist.size(); i++) {
				cetNames[i] = courselist.get(i).getName();
			}
			return cetNames;
		} else {
			return null;
		}
	}
	
	public static void setmobilelogin(String ml) {
		mobilelogin = ml;
	}
	
	public static String getmobilelogin() {
		return mobilelogin;
	}
	
	public static void addActivity(Activity a) {
		// Keeps a single activity; each call replaces the previous one, and finish() closes only
		// the most recent.
		activity = a;
		
	}
	
	public static void finish() {
		if (activity != null) {
			activity.finish();
		}
	}
	
	public static Activity getActivity() {
		return activity;
	}
	
	public static void setIsLogin(boolean islogin) {
		SharedPreferences.Editor ed = mPref.edit();
		ed.putBoolean("islogin", islogin);
		ed.commit();
	}
	
	public static boolean getIsLogin() {
		// Reads false until setIsLogin has stored a value.
		return mPref.getBoolean("islogin", false);
	}
	
	public static void setRefreshMin(int min) {
		refreshmin = min;
	}
	
	public static int getRefreshMin() {
		return refreshmin;
	}
	
	public static File createFiles(String route) {
		// route is appended to the external storage path as-is, so "/campus/img" gives
		// <storage>/campus/img. mkdirs creates any missing parents, and the File is returned
		// whether or not it succeeded.
		File file = new File(Environment.getExternalStorageDirectory() + route);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	public static void setIsReLogin(boolean islogin) {
		// isreLogin and hasPower live only in memory; after a restart they read false and true
		// again.
		isreLogin = islogin;
	}
	
	public static boolean getIsReLogin() {
		return isreLogin;
	}

	public static void setHasPower(boolean hasp) {
		hasPower = hasp;
	}
	
	public static boolean getHasPower() {
		return hasPower;
	}
}
