#!/usr/bin/env bash
# Starts the app as a user would: the stub backend of stubs/server, then MainActivity under Robolectric
# (the app's host here). The window is written to target/start.png and the texts it shows are printed.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
java stubs/server/StubServer.java > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for _ in $(seq 50); do (echo > /dev/tcp/127.0.0.1/8089) 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
