#!/bin/bash
# Starts the app here as a device would: builds if needed, then runs it in Robolectric against the
# server stand-in (StartRunner), printing what the screen shows and writing a PNG after the start
# and after each step.
#   bash build/start.sh [--opera] [tap:<view id name or text>] [type:<view id name>=<text>] [scroll:<view id name>] [back] [wait:<seconds>] [device:<android id>] [media:<key code>] [push:<message json>] ...
cd "$(dirname "$0")/.." || exit 1
app=oldboy
[ "$1" = --opera ] && { app=opera; shift; }
fc-list :lang=zh 2>/dev/null | grep -q . || echo "note: no Chinese font here (apt-get install fonts-wqy-zenhei), the PNGs show its texts as boxes"
steps=$(printf '%s\n' "$@")
mvn -B -q -Dstyle.color=never test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.app="$app" -Dstart.steps="$steps" -Dstart.out="$PWD/target/start"
echo "pictures: $PWD/target/start/"
