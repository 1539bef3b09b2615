#!/usr/bin/env bash
# The start command: starts the stand-ins (prosody here; the campus stand-in in-process) and runs the
# launcher screen, SplashActivity, under Robolectric with the app's settings pointed at them. Prints
# the screen it reaches and writes its screenshot to target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/test.sh -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false | grep -E 'campus stand-in on|reached|BUILD|ERROR'
