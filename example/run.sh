#!/bin/sh
# Runs the example host with a commands file, or with the commands given on standard input:
#   example/run.sh example/commands.txt     or     echo '{"type":15,"data":"{}"}' | example/run.sh
# (surefire's forked JVM has no usable standard input, so it is saved to a file first)
set -e
if [ -n "$1" ]; then file=$(realpath "$1"); else file=$(mktemp); cat > "$file"; fi
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=ExampleHost -Dexample.commands="$file"
