#!/usr/bin/env bash
# Starts the stub server (stubs/server) on a free port, then runs the app in Robolectric against it
# (src/test/java/com/peltebex/ishare/StartApp.java): prints the first screen, saves target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
java stubs/server/StubServer.java 0 > target/stub.log 2>&1 &
server=$!
trap 'kill $server' EXIT
until grep -q "listening on" target/stub.log; do sleep 0.5; done
port=$(sed -n 's/.*listening on \([0-9]*\).*/\1/p' target/stub.log)
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstub.port="$port"
