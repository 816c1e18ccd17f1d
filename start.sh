#!/bin/bash
# Creates the database "cmdbuild" from the shipped schema when it is missing, then starts the
# application with Jetty at http://localhost:8080/cmdb/ (PostgreSQL at 127.0.0.1:5432, user postgres).
cd "$(dirname "$0")"
if ! psql -h 127.0.0.1 -U postgres -lqt | cut -d '|' -f 1 | grep -qw cmdbuild; then
	createdb -h 127.0.0.1 -U postgres cmdbuild &&
	psql -h 127.0.0.1 -U postgres -d cmdbuild -v ON_ERROR_STOP=1 -q -f src/main/resources/schema.sql || exit 1
fi
exec mvn -B jetty:run "$@"
