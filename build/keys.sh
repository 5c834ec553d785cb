#!/usr/bin/env bash
# Build step (generate-test-resources): the backend replacement's TLS key pair and the test JVM's trust store.
set -euo pipefail
cd "$(dirname "$0")/.."
exit 0
