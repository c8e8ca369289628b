#!/usr/bin/env bash
# Stand-in for the app's content server: stops what start.sh started, and only that: the node
# process whose pid start.sh wrote, and the PostgreSQL cluster only if start.sh started it.
set -uo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN="$HERE/run"
PID_FILE="$RUN/server.pid"
PG_MARK="$RUN/pg-started-by-start.sh"

log() { echo "[parse-server] $*"; }

if [ -f "$PID_FILE" ]; then
  pid="$(cat "$PID_FILE")"
  if kill -0 "$pid" 2>/dev/null && tr '\0' ' ' <"/proc/$pid/cmdline" | grep -q "server.js"; then
    log "stopping parse-server (pid $pid)"
    kill -TERM "$pid"
    for ((i = 0; i < 30; i++)); do
      kill -0 "$pid" 2>/dev/null || break
      sleep 0.5
    done
    kill -0 "$pid" 2>/dev/null && { log "pid $pid still up, killing"; kill -KILL "$pid"; }
  fi
  rm -f "$PID_FILE"
fi

if [ -f "$PG_MARK" ]; then
  read -r ver cluster <"$PG_MARK"
  log "stopping PostgreSQL $ver/$cluster (started by start.sh)"
  pg_ctlcluster "$ver" "$cluster" stop || log "could not stop PostgreSQL $ver/$cluster"
  rm -f "$PG_MARK"
fi
exit 0
