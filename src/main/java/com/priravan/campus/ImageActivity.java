/*
 * Displays one image in a view sized to two thirds of the display in each dimension. A non-empty
 * imageUrl extra is loaded through AsyncImageLoader, which may return a bitmap at once or deliver
 * it later through the callback. With no URL or an empty one, the bitmap passed in the bitmap
 * extra is shown instead.
 */
package com.priravan.campus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priravan.campus.utils.AsyncImageLoader;

public class ImageActivity extends Activity {
	
	private ImageView imageview;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private String imageUrl;
	private Bitmap bmp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image);
		imageview = (ImageView) this.findViewById(R.id.image_image);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		
		ViewGroup.LayoutParams para;
		para = imageview.getLayoutParams();		
		// On a 720x1280 display this gives 480 wide by 853 high, because integer division
		// truncates 2560/3.
		para.height = display.getHeight() * 2 / 3;
		para.width = display.getWidth() * 2/ 3;
		
		imageview.setLayoutParams(para);										
				
		imageUrl = getIntent().getStringExtra("imageUrl");
		if(imageUrl == null || "".equals(imageUrl)) {
			bmp = getIntent().getParcelableExtra("bitmap");
			imageview.setImageBitmap(bmp);
		} else {
	        Bitmap loadedBitmapAsync = asyncImageLoader.loadBitmap(imageUrl, new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap bmp, String imageUrl) {
										if(bmp != null)
											imageview.setImageBitmap(bmp);
									} 
												  
				});

	        // A non-null return is shown immediately. Otherwise the view stays empty until
	        // imageLoaded supplies a non-null bitmap.
	        if(loadedBitmapAsync != null) {
				imageview.setImageBitmap(loadedBitmapAsync);					        											
	        }

		}
	}
}
