#!/usr/bin/env bash
# Installs MariaDB from Debian's packages where it is missing, starts it, creates the databases
# paycenter and paycenter_slave with the user paycenter/paycenter and loads the schema into both.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  (mysqld_safe >/dev/null 2>&1 &)
  for _ in $(seq 1 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS paycenter DEFAULT CHARSET utf8mb4;
CREATE DATABASE IF NOT EXISTS paycenter_slave DEFAULT CHARSET utf8mb4;
CREATE USER IF NOT EXISTS 'paycenter'@'localhost' IDENTIFIED BY 'paycenter';
CREATE USER IF NOT EXISTS 'paycenter'@'127.0.0.1' IDENTIFIED BY 'paycenter';
GRANT ALL ON paycenter.* TO 'paycenter'@'localhost';
GRANT ALL ON paycenter_slave.* TO 'paycenter'@'localhost';
GRANT ALL ON paycenter.* TO 'paycenter'@'127.0.0.1';
GRANT ALL ON paycenter_slave.* TO 'paycenter'@'127.0.0.1';
SQL
for db in paycenter paycenter_slave; do
  mysql -uroot "$db" < src/main/resources/db/schema.sql
done
echo "MariaDB ready: paycenter, paycenter_slave"
