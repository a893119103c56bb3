#!/bin/bash
# The start: the servers the app talks to, then the manifest's launcher activity (or the activity named as the
# first argument) with the real application under Robolectric; screenshots land in target/screenshots/.
set -euo pipefail
cd "$(dirname "$0")/.."
stubs/servers.sh start
trap 'stubs/servers.sh stop' EXIT
mvn -q -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=NATIVE ${1:+-Dactivity=$1}
