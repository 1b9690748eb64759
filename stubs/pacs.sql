-- Stand-in for the PACS that shares this database: it is another program and is not rebuilt here.
-- Only the PACS tables and columns that the worklist integrator reads or writes.

create table ae (
	aet varchar
);

create table patient (
	pk bigint primary key,
	pat_id varchar
);

create table study (
	pk bigint primary key,
	patient_fk bigint references patient (pk),
	study_id varchar,
	study_iuid varchar,
	study_datetime timestamp,
	created_time timestamp,
	situacao_exclusao integer
);
