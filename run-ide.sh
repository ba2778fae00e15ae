#!/bin/sh
# Start the Eclipse IDE (org.eclipse.ui.ide.workbench) with this plug-in installed, reusing the OSGi
# runtime that `mvn verify` (tycho-surefire:plugin-test) provisioned under target/work.
# Usage: ./run-ide.sh [workspace-dir] [extra eclipse args...]
# Without a DISPLAY it starts under Xvfb, waits for the workbench window and saves target/ide.png.
set -e
W=$(cd "$(dirname "$0")" && pwd)/target/work
[ -f "$W/configuration/config.ini" ] || { echo "run './mvn.sh verify' first (no $W/configuration/config.ini)" >&2; exit 1; }
WS=${1:-$W/../ide-workspace}; [ $# -gt 0 ] && shift
# Its own configuration: the provisioned one without the test fragment and without osgi.dev (test classes).
C=$W/../ide-configuration; mkdir -p "$C"
sed -e 's#reference\\:file\\:[^,]*-SNAPSHOT-test-[^,]*\.jar,\{0,1\}##' -e '/^osgi\.dev=/d' "$W/configuration/config.ini" > "$C/config.ini"
LAUNCHER=$(tr ',' '\n' < "$W/configuration/config.ini" | sed -n 's#.*reference\\:file\\:\(.*/org\.eclipse\.equinox\.launcher[-_][^/@]*\.jar\).*#\1#p')
if [ -z "$DISPLAY" ]; then
  Xvfb :77 -screen 0 1280x1024x24 & XPID=$!
  export DISPLAY=:77
  java -Xmx1g -jar "$LAUNCHER" -install "$W" -configuration "$C" -clean \
       -data "$WS" -application org.eclipse.ui.ide.workbench -consoleLog "$@" & EPID=$!
  for i in $(seq 1 60); do xdotool search --onlyvisible --name 'Eclipse|workspace' >/dev/null 2>&1 && break; sleep 2; done
  sleep 5; import -window root "$W/../ide.png"; echo "screenshot: target/ide.png"
  kill $EPID $XPID
  exit 0
fi
exec java -Xmx1g -jar "$LAUNCHER" -install "$W" -configuration "$C" -clean \
     -data "$WS" -application org.eclipse.ui.ide.workbench -consoleLog "$@"
