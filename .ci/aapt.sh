#!/usr/bin/env bash
# Makes R.java and the compiled resource package from src/main/res and the manifest (run by Maven).
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/generated-sources/r target/android/assets
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -A target/android/assets \
  -S target/pulltorefresh/res --extra-packages com.handmark.pulltorefresh.library \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/android/resources.ap_
