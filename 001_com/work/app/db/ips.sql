-- Sign fields of each transaction code, | separated. The columns are named in lower case, as
-- MrMercSignInfo reads them.
CREATE TABLE IF NOT EXISTS t_ips_miver ("fun_cd" VARCHAR(32) PRIMARY KEY, "sgn_par" VARCHAR(512) NOT NULL);
MERGE INTO t_ips_miver KEY ("fun_cd") VALUES ('ACP001', 'MercId|TxnCd|OrderId|Amount');
MERGE INTO t_ips_miver KEY ("fun_cd") VALUES ('ACP002', 'MercId|TxnCd|Amount');
