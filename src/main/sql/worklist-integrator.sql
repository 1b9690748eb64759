-- Tabelas do integrador de worklist. Carregar depois de stubs/pacs.sql.

create table worklist (
	pk bigserial primary key,
	pat_id varchar,
	pat_name varchar,
	study_id varchar,
	study_iuid varchar,
	modality varchar,
	sched_aet varchar,
	sched_datetime timestamp,
	sched_date varchar,
	sched_time varchar,
	ref_physician varchar,
	sched_proc_desc varchar,
	sched_proc_id varchar,
	situacao integer,
	forma_pagto integer,
	pat_sex varchar,
	req_proc_desc varchar,
	req_proc_id varchar,
	cd_med bigint,
	pat_birthdate varchar
);

create table worklist_ae (
	worklist_fk bigint references worklist (pk)
);

create schema sc_cad;

create sequence sc_cad.sq_med;

create table sc_cad.tbl_med (
	cd_med bigint primary key,
	nm_med varchar,
	nr_crm_med varchar,
	dt_inc_med timestamp
);
