#!/usr/bin/env bash
# Builds the plug-ins, the stubs and the example, and starts the Eclipse IDE workbench with them
# under the current DISPLAY on the workspace folder given: ./start.sh WORKSPACE [more Eclipse arguments]
set -e
[ $# -ge 1 ] || { echo "usage: $0 WORKSPACE [Eclipse arguments]" >&2; exit 2; }
workspace=$(realpath -m "$1")
shift
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
case "$(uname -m)" in aarch64|arm64) arch=aarch64 ;; *) arch=x86_64 ;; esac
home=product/target/products/com.calveria.commons.example.product/linux/gtk/$arch
exec java -jar "$home"/plugins/org.eclipse.equinox.launcher_*.jar -data "$workspace" "$@"
