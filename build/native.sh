#!/usr/bin/env bash
# Build step (process-classes): compiles the JNI stand-ins of stubs/native into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME_DIR=$1
mkdir -p target/native
for c in stubs/native/*.c; do
    [ -f "$c" ] || continue
    name=$(basename "$c" .c)
    gcc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" -Itarget/native/include \
        -o "target/native/lib$name.so" "$c"
done
