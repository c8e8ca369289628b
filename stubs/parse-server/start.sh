#!/usr/bin/env bash
# Stand-in for the app's content server: starts a real parse-server (server.js) on PostgreSQL at
# http://127.0.0.1:1337/parse and seeds it (seed.js) with the content the app queries.
# Idempotent: installs only what is missing (Debian's postgresql, node_modules), starts only what
# is not running, and the seed updates rows in place. stop.sh undoes what this started.
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN="$HERE/run"
PID_FILE="$RUN/server.pid"
PG_MARK="$RUN/pg-started-by-start.sh"   # "<version> <cluster>" when this script started it
HEALTH_URL="http://127.0.0.1:1337/parse/health"
export PG_USER=photopop PG_PASSWORD=photopop PG_DB=photopop_parse
WAIT=60

log() { echo "[parse-server] $*"; }
die() { echo "[parse-server] ERROR: $*" >&2; exit 1; }
mkdir -p "$RUN"

command -v node >/dev/null || die "node (>= 20.19) is needed"
command -v npm >/dev/null || die "npm is needed"

# --- PostgreSQL ------------------------------------------------------------------------------
if ! command -v pg_ctlcluster >/dev/null || ! compgen -G "/usr/lib/postgresql/*/bin/postgres" >/dev/null; then
  log "installing Debian's postgresql"
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq postgresql >/dev/null
fi

pg_cluster_line() { pg_lsclusters -h 2>/dev/null | sort -k1,1nr | head -n 1; }
if [ -z "$(pg_cluster_line)" ]; then
  ver="$(ls /usr/lib/postgresql | sort -n | tail -n 1)"
  log "creating PostgreSQL cluster $ver main"
  pg_createcluster "$ver" main >/dev/null
fi
read -r PG_VER PG_CLUSTER PG_PORT PG_STATUS _ <<<"$(pg_cluster_line)"
export PG_PORT
if [[ "$PG_STATUS" != online* ]]; then
  log "starting PostgreSQL $PG_VER/$PG_CLUSTER"
  pg_ctlcluster "$PG_VER" "$PG_CLUSTER" start
  echo "$PG_VER $PG_CLUSTER" >"$PG_MARK"
fi
for ((i = 0; i < WAIT; i++)); do
  pg_isready -q -h 127.0.0.1 -p "$PG_PORT" && break
  sleep 1
done
pg_isready -q -h 127.0.0.1 -p "$PG_PORT" || die "PostgreSQL not ready on port $PG_PORT after ${WAIT}s"

psql_admin() { (cd / && runuser -u postgres -- psql -p "$PG_PORT" -X -tAq -v ON_ERROR_STOP=1 "$@"); }
if [ "$(psql_admin -c "SELECT 1 FROM pg_roles WHERE rolname = '$PG_USER'")" != "1" ]; then
  log "creating role $PG_USER"
  psql_admin -c "CREATE ROLE $PG_USER LOGIN PASSWORD '$PG_PASSWORD'"
fi
if [ "$(psql_admin -c "SELECT 1 FROM pg_database WHERE datname = '$PG_DB'")" != "1" ]; then
  log "creating database $PG_DB"
  psql_admin -c "CREATE DATABASE $PG_DB OWNER $PG_USER"
fi

# --- node_modules --------------------------------------------------------------------------
cd "$HERE"
if [ ! -d node_modules/parse-server ]; then
  log "npm ci"
  npm ci --no-audit --no-fund --loglevel=error
fi

# --- parse-server --------------------------------------------------------------------------
healthy() { node -e "fetch('$HEALTH_URL').then(r=>process.exit(r.ok?0:1),()=>process.exit(1))"; }
ours_running() {
  [ -f "$PID_FILE" ] || return 1
  local pid; pid="$(cat "$PID_FILE")"
  kill -0 "$pid" 2>/dev/null && tr '\0' ' ' <"/proc/$pid/cmdline" | grep -q "server.js"
}

if ours_running; then
  log "already running (pid $(cat "$PID_FILE"))"
else
  rm -f "$PID_FILE"
  healthy && die "something else already answers at $HEALTH_URL (not started by this script)"
  log "starting parse-server"
  setsid node "$HERE/server.js" >>"$RUN/server.log" 2>&1 </dev/null &
  echo $! >"$PID_FILE"
fi
for ((i = 0; i < WAIT; i++)); do
  healthy && break
  ours_running || { tail -n 30 "$RUN/server.log" >&2; die "parse-server exited"; }
  sleep 1
done
healthy || { tail -n 30 "$RUN/server.log" >&2; die "parse-server not healthy after ${WAIT}s"; }
log "up at http://127.0.0.1:1337/parse (pid $(cat "$PID_FILE"))"

# --- content -------------------------------------------------------------------------------
node "$HERE/seed.js"
