#!/usr/bin/env bash
# Finds the files of src/main/java that compile today and writes the others into pom.xml's
# exclusion list (between EXCLUDED-BEGIN and EXCLUDED-END): compiles the set with javac, drops
# each file that shows an error, and again, until a round is clean. A folder whose files all
# stay out is written as one glob. Run it after `bash build/count.sh` (it reuses that build's
# unpacked AARs and R): bash build/layers.sh
# POM_OUT=.pom-<name>.xml writes a copy of pom.xml with that list instead (to build and test the
# files that compile now without changing pom.xml: mvn -f .pom-<name>.xml ...).
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
dir=${BUILD_DIR:-/tmp/all-target-${USER:-root}}
work=$(mktemp -d)
mvn -B -q -f "$top/pom.xml" -Dbuild.dir="$dir" dependency:build-classpath -Dmdep.outputFile="$work/cp" >/dev/null
cp="$dir/aar-classes:$(cat "$work/cp")"
# the unpacked AARs' classes, without the project's own
rm -rf "$dir/aar-classes"; mkdir -p "$dir/aar-classes"
for d in "$dir"/aar-x/*/; do
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$dir/aar-classes" -x 'META-INF/*' 2>/dev/null || true; }
  done
done
cd "$top/src/main/java"
find . -name '*.java' | sed 's|^\./||' | sort > "$work/in"
fixed=$(cd "$top"; { find stubs -name '*.java' 2>/dev/null; find "$dir/generated-sources/r" -name '*.java'; } | sed "s|^stubs|$top/stubs|")
mkdir -p "$work/empty"
while :; do
  rm -rf "$work/out"; mkdir -p "$work/out"
  javac -nowarn -encoding UTF-8 -source 8 -target 8 -proc:none -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
    -d "$work/out" -cp "$cp" -sourcepath "$work/empty" $fixed $(cat "$work/in") > "$work/log" 2>&1 || true
  { grep -oE '^[^ :]+\.java:[0-9]+: error' "$work/log" || true; } | sed 's/:[0-9]*: error//' | sort -u > "$work/bad"
  if [ ! -s "$work/bad" ]; then break; fi
  if grep -qvE '^(com|cn|tv|src)/' "$work/bad"; then echo "errors outside src/main/java:"; grep -vE '^(com|cn|tv|src)/' "$work/bad"; exit 1; fi
  comm -23 "$work/in" "$work/bad" > "$work/in2"; mv "$work/in2" "$work/in"
  echo "round: $(wc -l < "$work/bad") files out, $(wc -l < "$work/in") in"
done
find . -name '*.java' | sed 's|^\./||' | sort | comm -23 - "$work/in" > "$work/out-list"
# folders all of whose direct files are out become one glob
pom_out=${POM_OUT:-pom.xml}; [[ $pom_out = /* ]] || pom_out="$top/$pom_out"
[ "$pom_out" = "$top/pom.xml" ] || cp "$top/pom.xml" "$pom_out"
python3 - "$work/out-list" "$pom_out" "$dir/generated-sources/r" "$top/stubs" <<'PY'
import sys, os, re, collections
out = [l.strip() for l in open(sys.argv[1]) if l.strip()]
outset = set(out)
by = collections.defaultdict(list)
for f in out: by[os.path.dirname(f)].append(f)
lines = []
for d in sorted(by):
    allf = [f for f in os.listdir(d) if f.endswith('.java')] if d else []
    # a glob also matches the generated R and stubs/ (other source roots): none where they have files
    shared = any(os.path.isdir(os.path.join(r, d)) and any(f.endswith('.java') for f in os.listdir(os.path.join(r, d))) for r in sys.argv[3:])
    if d and len(allf) == len(by[d]) and len(allf) > 1 and not shared:
        lines.append(d + '/*.java')
    else:
        lines.extend(sorted(by[d]))
pom = open(sys.argv[2]).read()
body = ''.join('            <exclude>%s</exclude>\n' % l for l in lines)
pom = re.sub(r'(<!-- EXCLUDED-BEGIN[^\n]*\n).*?(\s*<!-- EXCLUDED-END -->)', lambda m: m.group(1) + body.rstrip('\n') + m.group(2), pom, flags=re.S)
open(sys.argv[2], 'w').write(pom)
print('%d files out, %d exclude lines' % (len(out), len(lines)))
PY
echo "$(wc -l < "$work/in") files in the default build"
rm -rf "$work"
