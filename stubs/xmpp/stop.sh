#!/usr/bin/env bash
# Stops the XMPP stand-in that stubs/xmpp/start.sh started: kills the pid in target/prosody/prosody.pid
# and waits until it has gone.
set -euo pipefail
PID_FILE="$(cd "$(dirname "$0")/../.." && pwd)/target/prosody/prosody.pid"
if [ ! -s "$PID_FILE" ]; then
	echo "prosody not running (no $PID_FILE)"
	exit 0
fi
pid=$(cat "$PID_FILE")
kill "$pid" 2>/dev/null || true
for _ in $(seq 1 50); do
	kill -0 "$pid" 2>/dev/null || break
	sleep 0.1
done
rm -f "$PID_FILE"
echo "prosody stopped (pid $pid)"
