-- 只有 SetupSystemService.clearRbacData 的原生SQL用到、没有实体映射的表
CREATE TABLE IF NOT EXISTS T_RZ_Exception_Log (id BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS t_rz_datalog (id BIGINT PRIMARY KEY);
