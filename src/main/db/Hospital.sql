-- Hospital.sql: schema and data of the asset database Hospital.db, the "hospital" database
-- that the app copies from assets at start (Presenter_CGMH.APP_Init_Task copies
-- assets/Hospital.db to /data/data/<package>/database/Hospital.db when that file is missing,
-- then EncryptDB.encrypt re-keys it) and opens as MyDB.hospitalDB.
--
-- Read by: CMenu.getData and M00_I04_Menu_Setting.getData (Menu),
--          M03_I06_Reg_Dept_List and M03_Reg/M03_I06_Reg_Dept_List (DEPT),
--          M09_I11_Symption_Query (symption, SymptionDept).
-- Written by: M03_I06_Reg_Dept_List.getData (INSERT INTO DEPT).
--
-- Not shipped here because Presenter_CGMH creates them on this database at start, before
-- anything reads them: SHF, DEPT_FOR_OPD, ExamDat (ExamDat is read and written by
-- M10_I03_DaySelection). Its CREATE TABLEs have no IF NOT EXISTS, so they succeed on the first
-- start and fail harmlessly (caught) on later ones.
--
-- Plain SQLite; build the asset with:  sqlite3 Hospital.db < Hospital.sql
-- Hospital IDs and department IDs/names follow stubs/server/data.json.

-- Function menu. Only rows with active='Y' are listed, ordered by DefaultSeq; MenuID is the
-- key CMenu.gotoForm switches on. The user's own order lives in Hospital_User.db's Menu.
CREATE TABLE Menu (
    MenuID     VARCHAR(20) NOT NULL,
    MenuName   VARCHAR(50),
    DefaultSeq INT,
    active     VARCHAR(1) DEFAULT 'Y',
    PRIMARY KEY (MenuID)
);
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('info',         '就醫訊息',         1, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('reg',          '掛號',             2, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('reg_query',    '掛號查詢',         3, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('reg_record',   '掛號記錄',         4, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('call_seq',     '叫號順位',         5, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('norification', '消息通知',         6, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('news',         '最新消息',         7, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('news2',        '排隊看診最新消息', 8, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('hexam',        '健康檢查',         9, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('my_family',    '我的親友',        10, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('mobile_pay',   '行動支付',        11, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('intro',        '院區簡介',        12, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('traffic',      '交通資訊',        13, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('system',       '系統設定',        14, 'Y');
INSERT INTO Menu (MenuID, MenuName, DefaultSeq, active) VALUES ('about',        '關於',            15, 'Y');

-- Local cache of the registration departments. Shipped empty: when a hospital has no rows,
-- M03_I06_Reg_Dept_List fetches the list from the server and inserts one row per department
-- (GROUPCODE = position in the reply). No key: the screen re-inserts on every fetch and reads
-- with DISTINCT.
CREATE TABLE DEPT (
    HOSPITAL  VARCHAR(10),
    CODE      VARCHAR(10),
    NAME      VARCHAR(40),
    GROUPNAME VARCHAR(40),
    GROUPCODE INT
);

-- Symptom lookup (M09_I11_Symption_Query). The screen lists DISTINCT SymptionName and selects
-- the first one at once, so the table must hold at least one row. DeptId joins
-- SymptionDept.deptId.
CREATE TABLE symption (
    SymptionName VARCHAR(50) NOT NULL,
    DeptId       VARCHAR(10) NOT NULL,
    PRIMARY KEY (SymptionName, DeptId)
);
INSERT INTO symption (SymptionName, DeptId) VALUES ('發燒',     '0100');
INSERT INTO symption (SymptionName, DeptId) VALUES ('咳嗽',     '0100');
INSERT INTO symption (SymptionName, DeptId) VALUES ('胸悶',     '0200');
INSERT INTO symption (SymptionName, DeptId) VALUES ('心悸',     '0200');
INSERT INTO symption (SymptionName, DeptId) VALUES ('腹痛',     '0100');
INSERT INTO symption (SymptionName, DeptId) VALUES ('腹痛',     '0300');
INSERT INTO symption (SymptionName, DeptId) VALUES ('兒童發燒', '0400');
INSERT INTO symption (SymptionName, DeptId) VALUES ('月經不順', '0500');

-- Departments per hospital offered from a symptom; canReg='Y' lets a tap open the doctor
-- list (M03_I13_Reg_Doctor_List) with divID = deptId. Rows follow the departments of
-- stubs/server/data.json and the hospitals each one is offered at.
CREATE TABLE SymptionDept (
    hospital VARCHAR(10) NOT NULL,
    deptId   VARCHAR(10) NOT NULL,
    nameCHT  VARCHAR(40),
    canReg   VARCHAR(1) DEFAULT 'Y',
    PRIMARY KEY (hospital, deptId)
);
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('1', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('1', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('1', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('1', '0400', '小兒科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('1', '0500', '婦產科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('2', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('2', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('2', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('3', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('3', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('3', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('3', '0400', '小兒科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('3', '0500', '婦產科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('5', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('5', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('5', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('5', '0500', '婦產科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('6', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('6', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('6', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('7', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('7', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('7', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('8', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('8', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('8', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('M', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('M', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('M', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('T', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('T', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('T', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('E', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('E', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('E', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('B', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('B', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('B', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('N', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('N', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('N', '0300', '一般外科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('V', '0100', '家庭醫學科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('V', '0200', '心臟內科', 'Y');
INSERT INTO SymptionDept (hospital, deptId, nameCHT, canReg) VALUES ('V', '0300', '一般外科', 'Y');
