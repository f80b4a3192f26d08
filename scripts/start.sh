#!/usr/bin/env bash
# Starts the paycenter with what it needs: MariaDB (scripts/db.sh), the stand-in hosts of stubs/ on
# port 18200 (log in target/standin.log), then the service on port 8080; both keep Beijing time.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
[ -f target/paycenter.jar ] || mvn -B -q -DskipTests package
if ! (exec 3<>/dev/tcp/127.0.0.1/18200) 2>/dev/null; then
  nohup java -Duser.timezone=Asia/Shanghai -Dloader.main=stubs.hosts.StandInHosts -cp target/paycenter.jar \
    org.springframework.boot.loader.PropertiesLauncher 18200 > target/standin.log 2>&1 &
fi
exec java -Duser.timezone=Asia/Shanghai -jar target/paycenter.jar "$@"
