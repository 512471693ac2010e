#!/bin/bash
# Starts the database servers the tests use, from Debian's packages, on 127.0.0.1 only:
# PostgreSQL on port 55432 and MariaDB on port 53306, each in a fresh data folder under
# ${EG_DB_DIR:-/tmp/eg-db}, with the user "eguser" (password "egpass") and the database "egdb".
set -euo pipefail
base=${EG_DB_DIR:-/tmp/eg-db}
mkdir -p "$base" && chmod 777 "$base"

pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
if ! "$pgbin/pg_isready" -q -h 127.0.0.1 -p 55432; then
  rm -rf "$base/pg" "$base"/.s.PGSQL.55432* && mkdir -p "$base/pg" && chown postgres "$base/pg"
  echo egpass > "$base/pg.pw" && chown postgres "$base/pg.pw"
  su postgres -c "$pgbin/initdb -D $base/pg -U eguser --pwfile=$base/pg.pw --auth=scram-sha-256 >/dev/null"
  su postgres -c "$pgbin/pg_ctl -s -D $base/pg -l $base/pg.log -o '-c listen_addresses=127.0.0.1 -p 55432 -k $base' -w start"
  PGPASSWORD=egpass psql -q -h 127.0.0.1 -p 55432 -U eguser -d postgres -c "create database egdb"
fi

if ! mariadb-admin --protocol=tcp -h 127.0.0.1 -P 53306 -u eguser -pegpass ping >/dev/null 2>&1; then
  rm -rf "$base/my" "$base/my.sock" "$base/my.pid" && mkdir -p "$base/my" && chown mysql "$base/my"
  mariadb-install-db --user=mysql --datadir="$base/my" --auth-root-authentication-method=socket >/dev/null
  mariadbd --user=mysql --datadir="$base/my" --bind-address=127.0.0.1 --port=53306 \
    --socket="$base/my.sock" --pid-file="$base/my.pid" --log-error="$base/my.log" >/dev/null 2>&1 &
  for i in $(seq 60); do mariadb-admin --socket="$base/my.sock" -u root ping >/dev/null 2>&1 && break; sleep 1; done
  mariadb --socket="$base/my.sock" -u root -e "create database egdb; create user 'eguser'@'127.0.0.1' identified by 'egpass'; grant all on egdb.* to 'eguser'@'127.0.0.1';"
fi
