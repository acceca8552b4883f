#!/usr/bin/env bash
# Builds the app and runs its tests from a clean checkout; installs Debian's aapt and the
# framework resources it links against when they are missing. Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
mvn -B test "$@"
