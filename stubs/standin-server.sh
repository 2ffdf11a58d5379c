#!/bin/sh
# STAND-IN (stubs/): builds and starts the stand-in backend server (stubs/java/standin/server) on this
# machine. REST on port $1 (default 8480, the app's server_url), socket.io on $2 (default REST + 1).
# Needs a JDK and Gson 2.10.1 (in ~/.m2 after a Maven build, or given as GSON_JAR).
set -e
cd "$(dirname "$0")/.."
GSON_JAR=${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar}
OUT=$(mktemp -d)
javac -nowarn -d "$OUT" -cp "$GSON_JAR" $(find stubs/java/standin -name '*.java')
exec java -cp "$OUT:$GSON_JAR" standin.server.StandInServer "$@"
