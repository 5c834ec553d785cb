#!/usr/bin/env bash
# Build step (generate-test-resources): the phone app's update that the backend replacement serves.
# Makes, when missing or older than stubs/backend.json, target/stubs/<apk of mobileApp>: a package
# archive (aapt, a manifest only) of mobileApp's packageName, versionCode and versionName, which the
# package manager reads as a version of the app.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK_RES=$1

app=$(awk '/"mobileApp"[[:space:]]*:/ { on = 1 } on { print } on && /}/ { exit }' stubs/backend.json)
field() {
    printf '%s\n' "$app" | grep -o "\"$1\"[[:space:]]*:[[:space:]]*[^,}]*" | head -n 1 \
        | sed 's/^[^:]*:[[:space:]]*//; s/"//g; s/[[:space:]]*$//'
}
package=$(field packageName)
code=$(field versionCode)
name=$(field versionName)
apk=$(field apk)
[ -n "$apk" ] || apk=$package-$code.apk

out=target/stubs
if [ -f "$out/$apk" ] && [ ! stubs/backend.json -nt "$out/$apk" ]; then
    exit 0
fi
mkdir -p "$out/update"
cat > "$out/update/AndroidManifest.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$package"
    android:versionCode="$code" android:versionName="$name">
    <application />
</manifest>
XML
aapt package -f -M "$out/update/AndroidManifest.xml" -I "$FRAMEWORK_RES" -F "$out/$apk"
echo "update-apk.sh: made $out/$apk ($package $code $name)"
