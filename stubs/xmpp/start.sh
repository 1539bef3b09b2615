#!/usr/bin/env bash
# Starts the XMPP stand-in (Debian's prosody with prosody.cfg.lua beside this file) on 127.0.0.1:5222,
# domain "localhost": registers, with password "1", every campus account (the uname="..." attributes
# of stubs/campus/seed.xml) and 系统管理员 (the system-message partner), writes the groups file that
# puts them all in one group, starts prosody, waits for the port and writes the pid.
# Run dir (pid, data, logs): target/prosody, wiped at each start. Stop with stubs/xmpp/stop.sh.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
export XMPP_RUN_DIR="$ROOT/target/prosody" XMPP_STUB_DIR="$ROOT/stubs/xmpp"
CFG="$ROOT/stubs/xmpp/prosody.cfg.lua"
PID_FILE="$XMPP_RUN_DIR/prosody.pid"
port_open() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }

if [ -s "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
	echo "prosody already running (pid $(cat "$PID_FILE"))"
	exit 0
fi
if port_open; then
	echo "port 5222 is taken (a packaged prosody? stop it first)" >&2
	exit 1
fi
rm -rf "$XMPP_RUN_DIR"
mkdir -p "$XMPP_RUN_DIR"
echo "[campus]" > "$XMPP_RUN_DIR/groups.txt"
for user in $(grep -o 'uname="[^"]*"' "$ROOT/stubs/campus/seed.xml" | cut -d'"' -f2) 系统管理员; do
	prosodyctl --config "$CFG" register "$user" localhost 1
	echo "$user@localhost" >> "$XMPP_RUN_DIR/groups.txt"
done

prosody --config "$CFG" -F > "$XMPP_RUN_DIR/console.log" 2>&1 &
pid=$!
# prosody writes the same pid there itself once started; this one is there at once for stop.sh
echo "$pid" > "$PID_FILE"
for _ in $(seq 1 100); do
	if port_open; then
		echo "prosody up on 127.0.0.1:5222 (pid $pid)"
		exit 0
	fi
	kill -0 "$pid" 2>/dev/null || break
	sleep 0.1
done
echo "prosody did not start; logs in $XMPP_RUN_DIR" >&2
cat "$XMPP_RUN_DIR"/console.log "$XMPP_RUN_DIR"/prosody.err 2>/dev/null >&2 || true
kill "$pid" 2>/dev/null || true
exit 1
