#!/usr/bin/env bash
# Starts etchetag on this machine: Debian's mosquitto (if not running), the backend stand-in
# (stubs/backend) as a program on 127.0.0.1:PORT serving today's test fixtures (zipped), then the
# app under Robolectric from its manifest's launcher activity (src/test/java/.../StartProgram),
# which prints what the first screen shows and saves a PNG of it in OUT.
# With --enrol, the new device enrols against the backend (QR value from the backend's operator
# page), downloads its data, then the home screen is printed and saved too.
#   usage: tools/start.sh [--enrol] [--port PORT] [--out DIR] [--fixtures "base planning ..."]
#   (default port 8765, out target/start, every src/test/resources/fixtures/*.json)
# Builds with Maven (test-compile); START_CP=<class path> skips the build and uses that class path
# (test classes with com/android/tools/test_config.properties, main classes, libraries).
set -euo pipefail
cd "$(dirname "$0")/.."
enrol=false; port=8765; out=target/start; fixtures=""
while [ $# -gt 0 ]; do
  case "$1" in
    --enrol) enrol=true; shift ;;
    --port) port="$2"; shift 2 ;;
    --out) out="$2"; shift 2 ;;
    --fixtures) fixtures="$2"; shift 2 ;;
    *) echo "usage: tools/start.sh [--enrol] [--port PORT] [--out DIR] [--fixtures \"base ...\"]" >&2; exit 2 ;;
  esac
done
mkdir -p "$out"; out=$(cd "$out" && pwd)

# 1. the MQTT broker (127.0.0.1:1883, as the app's code uses)
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  command -v mosquitto >/dev/null || { echo "mosquitto is missing: apt-get install mosquitto" >&2; exit 1; }
  mosquitto -d
  for _ in $(seq 1 20); do (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && break; sleep 0.5; done
fi

# 2. class path
if [ -n "${START_CP:-}" ]; then
  cp="$START_CP"
else
  mvn -q -B -DskipTests test-compile
  mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start-classpath.txt > /dev/null
  cp="target/test-classes:target/classes:$(tr ':' '\n' < target/start-classpath.txt | grep -v '\.aar$' | paste -sd: -)"
fi

# 3. the backend's data: the test fixtures with today's dates ({{J+n}}, {{NOW+n}}) in the agency's
#    time zone ({{TZ}}: Europe/Paris), one zip each;
#    fixtures/*-server.json are server-only data (data/server/, {{EPOCH}} = now in seconds)
data="$out/data"; rm -rf "$data"; mkdir -p "$data/.json" "$data/server"
for f in src/test/resources/fixtures/*.json; do
  n=$(basename "$f" .json)
  [ -z "$fixtures" ] || [[ " $fixtures " == *" $n "* ]] || continue
  TZ=Europe/Paris perl -MPOSIX=strftime -pe \
    's/\{\{J([+-]\d+)?\}\}/strftime("%Y%m%d", localtime(time + ($1||0)*86400))/ge;
     s/\{\{NOW([+-]\d+)?\}\}/strftime("%Y%m%d %H:%M", localtime(time + ($1||0)*60))/ge;
     s/"\{\{EPOCH\}\}"/time/ge; s/\{\{TZ\}\}/Europe\/Paris/g' "$f" > "$data/.json/$n.json"
  case "$n" in
    *-server) mv "$data/.json/$n.json" "$data/server/" ;;
    *) jar --create --no-manifest --file "$data/$n.zip" -C "$data/.json" "$n.json" ;;
  esac
done
rm -rf "$data/.json"

# 4. the backend stand-in as a program
java -cp "$cp" stub.backend.Backend --port "$port" --data "$data" > "$out/backend.log" 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null || true' EXIT
for _ in $(seq 1 40); do (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break; sleep 0.25; done
echo "backend stand-in: http://127.0.0.1:$port/ (log: $out/backend.log), data: $data"

# 5. the app, from its launcher activity
java -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
  -Dstart.url="http://127.0.0.1:$port/" -Dstart.enrol="$enrol" -Dstart.out="$out" \
  -cp "$cp" org.junit.runner.JUnitCore com.obtabex.etchetag.StartProgram > "$out/app.log" 2>&1 || {
  grep -E '^(== |  )' "$out/app.log" || true; echo "the app failed; see $out/app.log" >&2; exit 1; }
grep -E '^(== |  )' "$out/app.log"
echo "screens saved in $out (app log: $out/app.log)"
