#!/usr/bin/env bash
# ./run.sh test  builds the app and runs all its tests; ./run.sh start runs the app from its
# launcher screen. Both against the stand-in server of stubs/, started here and stopped at the end.
set -u
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res || exit 1
fi
bash stubs/stand-in.sh start || exit 1
if [ "${1:-test}" = start ]; then
  mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
else
  mvn -B test
fi
rc=$?
bash stubs/stand-in.sh stop
exit $rc
