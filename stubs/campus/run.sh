#!/bin/sh
# Starts the campus server stand-in (stubs/campus) alone, for trying the app by hand: compiles its sources into
# target/campusstub and serves stubs/campus/seed.xml on 127.0.0.1, port $1 (default 18080), printing the address.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/campusstub
javac -encoding UTF-8 -d target/campusstub stubs/campus/src/campusstub/*.java
exec java -cp target/campusstub campusstub.CampusServer "$@"
