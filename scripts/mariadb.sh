#!/usr/bin/env bash
# Installs MariaDB (Debian's mariadb-server) when it is missing, starts it on 127.0.0.1:3306 and
# creates the database logcheck with the user logcheck / logcheck.
set -euo pipefail
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  mkdir -p /run/mysqld
  chown mysql:mysql /run/mysqld
  (setsid mariadbd-safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
  for _ in $(seq 1 60); do
    mariadb-admin ping --silent >/dev/null 2>&1 && break
    sleep 1
  done
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS logcheck DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'logcheck'@'127.0.0.1' IDENTIFIED BY 'logcheck';
CREATE USER IF NOT EXISTS 'logcheck'@'localhost' IDENTIFIED BY 'logcheck';
GRANT ALL ON logcheck.* TO 'logcheck'@'127.0.0.1';
GRANT ALL ON logcheck.* TO 'logcheck'@'localhost';
SQL
echo "MariaDB is up: database logcheck at 127.0.0.1:3306"
