create table JIRAREQ_CONFIGURATION (
  PROJECT_ID bigint primary key,
  CONFIGURATION clob not null
);
