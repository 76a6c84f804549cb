#!/bin/bash
# Starts the stand-in servers, then the app (or, with "player", the streaming-player demo) under Robolectric.
# Extra arguments go to Maven, e.g. -Dscreen=com.seldaro.yxgllib.ui.fragment.ShopFragment -Dwait=10
set -e
cd "$(dirname "$0")/.."
ACT=com.seldaro.swxf.ui.MainActivity
if [ "$1" = player ]; then ACT=com.ixsatro.streamingplayer.MainActivity; shift; fi
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java -cp target/test-classes:target/classes:$(cat target/cp.txt) stubserver.StubServer &
SERVER=$!
trap "kill $SERVER" EXIT
sleep 2
mvn -B -q surefire:test -Dtest=Launcher -Dactivity=$ACT "$@"
echo "screenshot: target/screen.png"
