-- Tables of the "swc" database that the module's SQL reads.
-- 薪酬标准表定调薪项目
CREATE TABLE T_HCDM_SALARYSTDITEM (FID BIGINT, FSALARYITEMID BIGINT);
