#!/usr/bin/env bash
# Starts the paycenter with what it needs: MariaDB (scripts/db.sh), then the service on port 8080.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
[ -f target/paycenter.jar ] || mvn -B -q -DskipTests package
exec java -jar target/paycenter.jar "$@"
