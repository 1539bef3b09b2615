#!/usr/bin/env bash
# Builds and tests in one command: starts the XMPP stand-in (prosody) unless it already runs, runs
# `mvn -B -ntp test` with any extra arguments given, stops what it started and exits with maven's status.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
	bash stubs/xmpp/start.sh
	trap 'bash stubs/xmpp/stop.sh' EXIT
fi
mvn -B -ntp test "$@"
