#!/usr/bin/env bash
# The start command: starts the stand-ins (prosody here; the campus stand-in in-process) and runs the
# launcher screen, SplashActivity, under Robolectric with the app's settings pointed at them. Prints
# the screen it reaches and writes its screenshot to target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
started=
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
	bash stubs/xmpp/start.sh
	started=1
	trap 'bash stubs/xmpp/stop.sh' EXIT
fi
mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false | grep -E 'campus stand-in on|reached|BUILD|ERROR'
