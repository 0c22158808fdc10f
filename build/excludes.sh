#!/usr/bin/env bash
# Rewrites the pom's exclude list: the files that don't compile yet, and those that need them.
# Run from the project's root: bash build/excludes.sh
set -uo pipefail
out=${EXCL_BUILD:-/tmp/excludes-build}
list=$(mktemp)
errors() { # $@ = mvn profile args; prints the source files with errors, relative to their source root
  mvn -q -o -DskipTests -DbuildDir="$out" "$@" compile 2>&1 \
    | sed -n 's#^\[[^]]*ERROR[^]]*\] \(/[^:]*\.java\):\[.*#\1#p' \
    | sed -e "s#^$PWD/src/main/java/##" -e "s#^$PWD/stubs/##" | sort -u
}
write() { # rewrites the block between the markers from $list
  python3 - "$list" <<'PY'
import sys,re
files=[l.strip() for l in open(sys.argv[1]) if l.strip()]
pom=open('pom.xml',encoding='utf-8').read()
block='\n'.join('            <exclude>%s</exclude>'%f for f in sorted(set(files)))
pom=re.sub(r'(<!-- BEGIN EXCLUDES[^\n]*\n)(.*?)\s*<!-- END EXCLUDES -->',lambda m:m.group(1)+block+'\n            <!-- END EXCLUDES -->',pom,flags=re.S)
open('pom.xml','w',encoding='utf-8').write(pom)
PY
}
errors -Pall > "$list"
echo "all: $(wc -l < "$list") files fail"
for i in $(seq 1 25); do
  write
  more=$(errors)
  [ -z "$more" ] && break
  echo "$more" >> "$list"; sort -u -o "$list" "$list"
  echo "round $i: $(wc -l < "$list") excluded"
done
write
echo "excluded: $(wc -l < "$list")"
rm -f "$list"
