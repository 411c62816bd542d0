#!/usr/bin/env bash
# Compiles every file of src/main/java at once (mvn -Pall, in its own build folder) and prints
# the number of errors by folder, most first. With a folder prefix as argument, only those.
#   bash build/count.sh                      all folders
#   bash build/count.sh com/melnodex/oldboy/ui   one part's folders
# The whole javac log is left in $BUILD_DIR/all.log (default /tmp/all-target-$USER).
set -uo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
dir=${BUILD_DIR:-/tmp/all-target-${USER:-root}}
mvn -B -q -f "$top/pom.xml" -Pall -Dbuild.dir="$dir" compile > "$dir.log" 2>&1
mkdir -p "$dir"; mv "$dir.log" "$dir/all.log"
if grep -q 'BUILD FAILURE' "$dir/all.log"; then grep -E 'ERROR|rror:' "$dir/all.log" | head -20; echo "the build failed before javac (aapt or Maven): see $dir/all.log"; exit 1; fi
grep -E '^\[ERROR\] /.*\.java:\[' "$dir/all.log" \
  | sed -E 's|^\[ERROR\] ||; s|\.java:\[.*||' | sed -E "s|^$top/||; s|^src/main/java/||" \
  | grep -E "^${1:-}" | sed -E 's|/[^/]*$||' | sort | uniq -c | sort -rn
printf '%s errors in all\n' "$(grep -cE "^\[ERROR\] $top/(src/main/java/)?${1:-}.*\.java:\[" "$dir/all.log")"
