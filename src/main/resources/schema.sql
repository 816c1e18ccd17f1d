-- Database of the configuration database web application (PostgreSQL).
-- Run once on an empty database: psql -d cmdbuild -f schema.sql
--
-- Conventions the code relies on:
--  * a class is a table that inherits, through table inheritance, from "Class" or from its
--    superclass; its metadata is the table comment 'DESCR: <text>|KEY: value|...'
--    (SUPERCLASS: true|false, MANAGER: <manager>, CATEGORY: <category id>, STATUS: active|noactive,
--    MODE: <class mode>);
--  * an attribute is a column; its metadata is the column comment in the same form
--    (DESCR, INDEX, MODE: reserved|write|read, STATUS: active|noactive, BASEDSP, MANDATORY,
--    LOOKUP, REFERENCE, REFERENCEDOM, REFERENCETYPE, DATEEXPIRE); MODE: reserved marks the
--    system columns;
--  * every card has "Id" from one sequence and "IdClass", the oid of its own table;
--  * a domain (relation type) is a table "Map_<name>" inheriting from "Map", with its
--    metadata in the table comment (DESCR, CLASS1, CLASS2, DESCRDIR, DESCRINV, CARDINALITY);
--  * active rows have "Status"='A'.

CREATE SEQUENCE class_seq;

CREATE TABLE "Class" (
  "Id" integer NOT NULL DEFAULT nextval('class_seq'),
  "IdClass" integer,
  "Code" varchar(100),
  "Description" varchar(250),
  "Status" char(1) NOT NULL DEFAULT 'A',
  "User" varchar(40),
  "BeginDate" timestamp NOT NULL DEFAULT now(),
  "Notes" text
);
ALTER TABLE "Class" ALTER COLUMN "IdClass" SET DEFAULT '"Class"'::regclass::oid::integer;
COMMENT ON TABLE "Class" IS 'DESCR: Class|SUPERCLASS: true|MANAGER: class|STATUS: active|MODE: reserved';
COMMENT ON COLUMN "Class"."Id" IS 'DESCR: Id|INDEX: 0|MODE: reserved|STATUS: active|BASEDSP: false';
COMMENT ON COLUMN "Class"."IdClass" IS 'DESCR: Class|INDEX: 0|MODE: reserved|STATUS: active|BASEDSP: false';
COMMENT ON COLUMN "Class"."Code" IS 'DESCR: Code|INDEX: 1|MODE: write|STATUS: active|BASEDSP: true';
COMMENT ON COLUMN "Class"."Description" IS 'DESCR: Description|INDEX: 2|MODE: write|STATUS: active|BASEDSP: true';
COMMENT ON COLUMN "Class"."Status" IS 'DESCR: Status|INDEX: 0|MODE: reserved|STATUS: active|BASEDSP: false';
COMMENT ON COLUMN "Class"."User" IS 'DESCR: User|INDEX: 0|MODE: reserved|STATUS: active|BASEDSP: false';
COMMENT ON COLUMN "Class"."BeginDate" IS 'DESCR: Begin date|INDEX: 0|MODE: reserved|STATUS: active|BASEDSP: false';
COMMENT ON COLUMN "Class"."Notes" IS 'DESCR: Notes|INDEX: 0|MODE: reserved|STATUS: active|BASEDSP: false';

-- The class tree: one row per class, with "Class" as the root parent.
CREATE VIEW navigationtree AS
  SELECT pp.relname::varchar AS parent,
         substring(obj_description(pp.oid, 'pg_class') from 'DESCR: ([^|]*)')::varchar AS parentdescription,
         pc.relname::varchar AS child,
         substring(obj_description(pc.oid, 'pg_class') from 'DESCR: ([^|]*)')::varchar AS childdescription
    FROM pg_inherits i
    JOIN pg_class pc ON pc.oid = i.inhrelid
    JOIN pg_class pp ON pp.oid = i.inhparent
   WHERE obj_description(pc.oid, 'pg_class') LIKE 'DESCR: %'
     AND obj_description(pp.oid, 'pg_class') LIKE 'DESCR: %';

-- Domains: every "Map_<name>" inherits from "Map".
CREATE TABLE "Map" (
  "IdClass1" integer NOT NULL,
  "IdObj1" integer NOT NULL,
  "IdClass2" integer NOT NULL,
  "IdObj2" integer NOT NULL,
  "Status" char(1) NOT NULL DEFAULT 'A',
  "User" varchar(40),
  "BeginDate" timestamp NOT NULL DEFAULT now()
);

-- All relations of all domains, with lower-case names (relation tips, relation lists).
CREATE VIEW relations AS
  SELECT m.tableoid::integer AS iddomain, c.relname::varchar AS domain,
         m."IdClass1" AS idclass1, m."IdObj1" AS idobj1,
         m."IdClass2" AS idclass2, m."IdObj2" AS idobj2, m."Status" AS status
    FROM "Map" m JOIN pg_class c ON c.oid = m.tableoid;

-- Lookups: the types, and the values of each type.
CREATE TABLE "LookUpType" (
  "Id" serial PRIMARY KEY,
  "Type" varchar(100) NOT NULL,
  "Status" char(1) NOT NULL DEFAULT 'A',
  "User" varchar(40),
  "BeginDate" timestamp NOT NULL DEFAULT now()
);
CREATE TABLE "LookUp" (
  "Id" serial PRIMARY KEY,
  "Type" varchar(100) NOT NULL,
  "Code" varchar(100),
  "Description" varchar(250),
  "Number" integer NOT NULL DEFAULT 0,
  "IsDefault" boolean NOT NULL DEFAULT false,
  "Status" char(1) NOT NULL DEFAULT 'A',
  "User" varchar(40),
  "BeginDate" timestamp NOT NULL DEFAULT now()
);

-- Class categories, grouped in macro categories; "Number" is the sequence inside the macro.
CREATE TABLE "MacroCategory" (
  "Id" serial PRIMARY KEY,
  "Description" varchar(250) NOT NULL,
  "Status" char(1) NOT NULL DEFAULT 'A',
  "User" varchar(40),
  "BeginDate" timestamp NOT NULL DEFAULT now()
);
CREATE TABLE "Category" (
  "Id" serial PRIMARY KEY,
  "IdMacroCategory" integer NOT NULL REFERENCES "MacroCategory"("Id"),
  "Number" integer NOT NULL,
  "Description" varchar(250) NOT NULL,
  "IsDefault" boolean NOT NULL DEFAULT false,
  "Status" char(1) NOT NULL DEFAULT 'A',
  "User" varchar(40),
  "BeginDate" timestamp NOT NULL DEFAULT now()
);

-- Users, groups, membership and the groups' privileges on classes ("IdClass" 0: all classes;
-- "Mode" r: read, w: write, a: write and relations).
CREATE TABLE "Role" (
  "Id" serial PRIMARY KEY,
  "Code" varchar(100) NOT NULL UNIQUE,
  "Description" varchar(250),
  "Administrator" boolean NOT NULL DEFAULT false,
  "Status" char(1) NOT NULL DEFAULT 'A',
  "User" varchar(40),
  "BeginDate" timestamp NOT NULL DEFAULT now()
);
CREATE TABLE "User" (
  "Id" serial PRIMARY KEY,
  "Username" varchar(40) NOT NULL UNIQUE,
  "Description" varchar(250),
  "Password" varchar(100),
  "Status" char(1) NOT NULL DEFAULT 'A',
  "User" varchar(40),
  "BeginDate" timestamp NOT NULL DEFAULT now()
);
CREATE TABLE "UserRole" (
  "IdUser" integer NOT NULL REFERENCES "User"("Id") ON DELETE CASCADE,
  "IdRole" integer NOT NULL REFERENCES "Role"("Id") ON DELETE CASCADE,
  PRIMARY KEY ("IdUser", "IdRole")
);
CREATE TABLE "Privilege" (
  "Id" serial PRIMARY KEY,
  "IdRole" integer NOT NULL REFERENCES "Role"("Id") ON DELETE CASCADE,
  "IdClass" integer NOT NULL DEFAULT 0,
  "Mode" varchar(10) NOT NULL,
  "Status" char(1) NOT NULL DEFAULT 'A',
  "User" varchar(40),
  "BeginDate" timestamp NOT NULL DEFAULT now(),
  UNIQUE ("IdRole", "IdClass")
);

-- Stored reports.
CREATE TABLE "Report" (
  "Id" serial PRIMARY KEY,
  "Code" varchar(100),
  "Description" text,
  "Status" char(1) NOT NULL DEFAULT 'A',
  "User" varchar(40),
  "BeginDate" timestamp NOT NULL DEFAULT now(),
  "Type" varchar(40),
  "Query" text,
  "SimpleReport" bytea,
  "RichReport" bytea,
  "Wizard" bytea
);

-- Date expiries: one row per card and date-expiry attribute ("ActualId" the card,
-- "IdClass" its class).
CREATE TABLE "Planner" (
  "ActualId" integer,
  "Expiration" date,
  "Warning" date
) INHERITS ("Class");
COMMENT ON TABLE "Planner" IS 'DESCR: Planner|SUPERCLASS: false|MANAGER: planner|STATUS: active|MODE: read';
COMMENT ON COLUMN "Planner"."ActualId" IS 'DESCR: Card|INDEX: 0|MODE: reserved|STATUS: active|BASEDSP: false';
COMMENT ON COLUMN "Planner"."Expiration" IS 'DESCR: Expiration|INDEX: 3|MODE: write|STATUS: active|BASEDSP: true';
COMMENT ON COLUMN "Planner"."Warning" IS 'DESCR: Warning|INDEX: 4|MODE: write|STATUS: active|BASEDSP: true';

-- The starting class named in the settings.
CREATE TABLE "Asset" () INHERITS ("Class");
ALTER TABLE "Asset" ALTER COLUMN "IdClass" SET DEFAULT '"Asset"'::regclass::oid::integer;
COMMENT ON TABLE "Asset" IS 'DESCR: Asset|SUPERCLASS: true|MANAGER: class|STATUS: active|MODE: write';

-- The administrator (password "admin", stored as SecurityEncrypter makes it: SHA-256, hex).
INSERT INTO "Role" ("Code", "Description", "Administrator") VALUES ('Administrators', 'Administrators', true);
INSERT INTO "User" ("Username", "Description", "Password") VALUES ('admin', 'Administrator', encode(sha256('admin'::bytea), 'hex'));
INSERT INTO "UserRole" ("IdUser", "IdRole") SELECT u."Id", r."Id" FROM "User" u, "Role" r WHERE u."Username"='admin' AND r."Code"='Administrators';
