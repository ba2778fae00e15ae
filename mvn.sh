#!/bin/sh
# Runs Maven 3.9.9 (Tycho 4 needs >= 3.9). On first use it is fetched from the default remote
# repository by whatever `mvn` is on PATH (any 3.x), as an ordinary artifact: no host is named here.
set -e
V=3.9.9
ROOT=$(cd "$(dirname "$0")" && pwd)
DIST=${MVN_DIST:-$ROOT/.maven}
M=$DIST/apache-maven-$V/bin/mvn
if [ ! -x "$M" ]; then
  mkdir -p "$DIST"
  REPO=$(for a in "$@"; do case $a in -Dmaven.repo.local=*) echo "$a";; esac; done)
  (cd "$DIST" && mvn -B -q -Dstyle.color=never $REPO org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
     -Dartifact=org.apache.maven:apache-maven:$V:zip:bin -DoutputDirectory="$DIST" -Dmdep.overWriteIfNewer=true)
  (cd "$DIST" && unzip -q -o apache-maven-$V-bin.zip && rm apache-maven-$V-bin.zip)
fi
exec "$M" "$@"
