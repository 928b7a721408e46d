#!/usr/bin/env bash
# Starts the app as a person would: the stand-in dish server and scale (stubs/), then Robolectric
# creates BaseApp and HomeActivity against them, prints the texts on the screen and saves a
# picture of it (target/home.png). Needs socat for the scale's pseudo-terminal pair.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-9102}
weights=${WEIGHTS:-target/weights.txt}
mkdir -p target
[ -f "$weights" ] || printf '1 0\n2 0\n' > "$weights"
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT

java stubs/server/DishServer.java "$port" stubs/server/data.json & pids+=($!)
if [ ! -e /dev/ttyS4 ]; then
  socat pty,raw,echo=0,link=/dev/ttyS4 pty,raw,echo=0,link=target/scale-sim & pids+=($!)
  for _ in $(seq 50); do [ -e target/scale-sim ] && break; sleep 0.1; done
  java stubs/scale/ScaleSim.java target/scale-sim "$weights" > target/scale-sim.log 2>&1 & pids+=($!)
fi
mvn -B -q -Pstart test -Ddishmatch.baseUrl="http://127.0.0.1:$port"
