#!/usr/bin/env bash
# Starts the program through the Fabric Loader stand-in:
#   bash run.sh server [folder]   the dedicated server (KnotServer) in folder (default run/)
#   bash run.sh client [folder]   the client (KnotClient) in folder (default run/)
# Builds first when a source, a resource or pom.xml changed since the last build. JVM options can be
# given in JAVA_OPTS (for example JAVA_OPTS="-Dvelveza.serverSmoke=true"); further arguments go to
# the game's main class. JAVA_OPTS="-Dvelveza.mixinAudit=true" loads every mixin target at start, so a
# mixin that does not apply stops the start; -Dmixin.debug.verbose=true logs each mixin as it applies.
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$(pwd)

side=${1:-}
case "$side" in
  server) main=net.fabricmc.loader.impl.launch.knot.KnotServer ;;
  client) main=net.fabricmc.loader.impl.launch.knot.KnotClient ;;
  *) echo "usage: bash run.sh server|client [folder] [arguments...]" >&2; exit 2 ;;
esac
shift
folder=${1:-run}
[ $# -gt 0 ] && shift

# The newest JDK under /usr/lib/jvm (Temurin's second JDK; the default java is too old), on x86 or Arm.
JAVA_HOME=$(ls -d /usr/lib/jvm/*jdk* /usr/lib/jvm/openjdk-* 2>/dev/null | grep -E -- '-(2[1-9]|[3-9][0-9])' | sort -t- -k2 -V | tail -n 1)
if [ -z "$JAVA_HOME" ]; then echo "No JDK 21 or newer under /usr/lib/jvm" >&2; exit 1; fi
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"

stamp=target/run-build.stamp
classpath_file=target/run-classpath.txt
if [ ! -f "$stamp" ] || [ ! -f "$classpath_file" ] || [ -n "$(find src/main stubs pom.xml -newer "$stamp" -print -quit)" ]; then
  command -v mvn >/dev/null || { echo "Maven (mvn) is needed to build; install it with apt-get install maven" >&2; exit 1; }
  echo "Building..." >&2
  mvn -B -q --no-transfer-progress -DskipTests compile dependency:build-classpath \
    -Dmdep.outputFile="$classpath_file" -DincludeScope=runtime >&2
  touch "$stamp"
fi

# The program's classes first, so the launcher's Mixin services are found before the Mixin jar's own.
classpath="$ROOT/target/classes:$(cat "$classpath_file")"
mkdir -p "$folder"
cd "$folder"

launcher=()
if [ "$side" = client ] && [ -z "${DISPLAY:-}" ] && command -v xvfb-run >/dev/null; then
  launcher=(xvfb-run -a)
fi
# shellcheck disable=SC2086
exec "${launcher[@]}" java ${JAVA_OPTS:-} -cp "$classpath" "$main" "$@"
