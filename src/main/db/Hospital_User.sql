-- Hospital_User.sql: schema of the asset database Hospital_User.db, the user database that
-- the app copies from assets at start (Presenter_CGMH.APP_Init_Task copies
-- assets/Hospital_User.db to /data/data/<package>/database/Hospital_User.db when that file is
-- missing, then EncryptDB.encrypt re-keys it) and opens as MyDB.userDB (MyDB.getInstance opens
-- it with openDatabase, so the file must exist).
--
-- Read and written by: CgmhActivity (REG_RECORD, Family), CMenu and M00_I04_Menu_Setting
-- (Menu), M03_Reg/M03_I18_Reg_Finished, M04_RegQuery/M04_i24_Reg_Query_List,
-- M04_i25_Reg_Query_Detail, M05/M05_I00_RegRec, M00_I02_MySetting, M00/M00_I02_MySetting,
-- CStaticData.goWhere (REG_RECORD); M05/M05_i26_Notices_List, M10_I06_Reg_Finished,
-- M10_I08_Exam_Query_List, M10_I09_Exam_Detail and the REG screens above (Notification);
-- common/CMyFamily, CCommon, common/CCommon, util/model/DataBaseHelper,
-- myfamily/view/ActivityUserInfo and ActivityFamilyList (Family); M06/M06_I09_CallDeptList
-- (DEPT_FOR_OPD).
--
-- Every start, Presenter_CGMH then runs on this database:
--   ALTER TABLE REG_RECORD ADD COLUMN USERNAME, PATNUMBER, ISFIRST, REC_DATETIME (twice), EHIS, SHIS
--   ALTER TABLE Notification ADD COLUMN NOTI_TYPE, pointID, spointID
--   CREATE TABLE IF NOT EXISTS Family (...), ALTER TABLE Family ADD COLUMN Push
--   UPDATE MENU SET MENUNAME='健康檢查' WHERE MENUID='hexam'
--   CREATE TABLE IF NOT EXISTS MedAllergy, PhyMeasure, TempPhyMeasure, UploadFile (+ ALTERs)
-- so REG_RECORD, Notification and Family ship here WITHOUT the columns those ALTERs add (the
-- ALTERs then succeed and bring them to the columns of CDatabaseV2's v2 tables), and
-- MedAllergy, PhyMeasure, TempPhyMeasure and UploadFile are not shipped (created at start,
-- read only after).
--
-- All tables ship empty: at start CgmhActivity.haveRegistRecord only counts REG_RECORD rows,
-- and an empty table is a first install (no "add family" prompt).
--
-- Plain SQLite; build the asset with:  sqlite3 Hospital_User.db < Hospital_User.sql

-- Saved registrations. Columns as in CDatabaseV2.createTable_REG_RECORD minus the six that
-- the start-up ALTERs add (USERNAME, PATNUMBER, ISFIRST, REC_DATETIME, EHIS, SHIS), plus
-- DEPTGROUPID, ESTITIME, POINT_ID and SPOINT_ID, which M04_i25_Reg_Query_Detail.getRecFromPID
-- reads from "select * from REG_RECORD" (nothing writes them; they read as NULL). Those four
-- are not in the v2 REG_RECORD, so CDatabaseV2.cloneUserData could not copy rows into it.
CREATE TABLE REG_RECORD (
    HOSPITAL     VARCHAR(10),
    DEPTCODE     VARCHAR(10),
    DEPTNAME     VARCHAR(50),
    DATE         VARCHAR(8),
    DOCTOR       VARCHAR(10),
    DOCTORID     VARCHAR(10),
    IDNAMBER     VARCHAR(20),
    PASSWORD     VARCHAR(20),
    BIRTHDAY     VARCHAR(8),
    OPDTIMEID    VARCHAR(1),
    IDTYPE       VARCHAR(1),
    DEPTCODE_QRY VARCHAR(100),
    DEPTGROUPID  VARCHAR(20),
    ESTITIME     VARCHAR(14),
    POINT_ID     VARCHAR(20),
    SPOINT_ID    VARCHAR(20),
    PRIMARY KEY (HOSPITAL, DEPTCODE, DATE, DOCTORID, IDNAMBER)
);

-- Reminders set for registrations and health exams. Columns as in
-- CDatabaseV2.createTable_NOTIFICATION minus NOTI_TYPE, pointID and spointID (start-up ALTERs).
-- alarmsn is given by the code as max(alarmsn)+1. No shis/ehis columns: M05_i26_Notices_List
-- reads them inside a catch of IllegalStateException and uses "" when they are absent.
CREATE TABLE Notification (
    alarmsn           INT,
    hospitalID        VARCHAR(10),
    regCode           VARCHAR(100),
    date_notification VARCHAR(14),
    msg               VARCHAR(256),
    PRIMARY KEY (alarmsn)
);

-- Family members. Columns as in Presenter_CGMH's CREATE TABLE IF NOT EXISTS Family (names from
-- util/model/FamilyTableColumn) minus Push, which the start-up ALTER adds with DEFAULT 'N'.
CREATE TABLE Family (
    _id       INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    Name      VARCHAR NOT NULL,
    Birthday  VARCHAR NOT NULL,
    Id        VARCHAR,
    Account   VARCHAR,
    BankName  VARCHAR,
    IdType    VARCHAR NOT NULL,
    Patnumber VARCHAR
);

-- The user's own menu order: M00_I04_Menu_Setting.saveData deletes all rows and inserts
-- (MenuID, seq); CMenu.getData reads seq per MenuID. MenuName is not in CDatabaseV2's v2 Menu
-- but is here because Presenter_CGMH runs UPDATE MENU SET MENUNAME=... on this database every
-- start (so CDatabaseV2.cloneUserData could not copy Menu rows into the v2 Menu).
CREATE TABLE Menu (
    MenuID   VARCHAR(20),
    MenuName VARCHAR(50),
    seq      INT,
    PRIMARY KEY (MenuID)
);

-- Read (never written) on this database by M06/M06_I09_CallDeptList, which opens
-- MyDB.userDB; Presenter_CGMH creates DEPT_FOR_OPD only on Hospital.db. Same columns as that
-- CREATE TABLE. Ships empty.
CREATE TABLE DEPT_FOR_OPD (
    HOSPITAL  VARCHAR(10),
    CODE      VARCHAR(3),
    NAME      VARCHAR(40),
    NAME2     VARCHAR(10),
    GROUPNAME VARCHAR(10),
    ENAME     VARCHAR(40),
    ENAME2    VARCHAR(10),
    EGROUP    VARCHAR(40),
    GROUPCODE INT,
    SN        INT,
    PRIMARY KEY (HOSPITAL, CODE)
);
