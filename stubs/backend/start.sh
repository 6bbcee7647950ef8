#!/usr/bin/env bash
# Starts the stand-in backend (stubs/backend/java) on 127.0.0.1:${1:-8080} with stubs/backend/seed.json.
# It needs only the JDK and org.json, taken from the android-all jar Maven already downloaded.
set -e
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
VERSION=$(sed -n 's:.*<android.all.version>\(.*\)</android.all.version>.*:\1:p' "$ROOT/pom.xml" | head -1)
JSON_JAR=$(ls "$HOME"/.m2/repository/org/robolectric/android-all/"$VERSION"/android-all-*.jar | head -1)
OUT="$ROOT/target/stand-in-backend"
mkdir -p "$OUT"
javac -nowarn -d "$OUT" -cp "$JSON_JAR" $(find "$ROOT/stubs/backend/java" -name '*.java')
exec java -Dstandin.seed="$ROOT/stubs/backend/seed.json" -cp "$OUT:$JSON_JAR" standin.backend.StandInBackend "${1:-8080}"
