-- Tables of the entities the operations read and write. A column f<name> is field <name>; a column whose
-- comment names an entity is a reference to it; an entry table names its owner in the comment of fid.
CREATE TABLE epbs_model (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200)
);

CREATE TABLE epbs_dimtype (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    ftype VARCHAR(50),
    fmembertreemodel VARCHAR(100),
    fmembertreetable VARCHAR(100),
    fbasemembermodel VARCHAR(100)
);

CREATE TABLE epbs_dimension (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    fmodelid BIGINT COMMENT 'epbs_model',
    fdtypeidid BIGINT COMMENT 'epbs_dimtype',
    fissysdimension BOOLEAN DEFAULT FALSE
);

CREATE TABLE epbs_struct_view (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    fmodelid BIGINT COMMENT 'epbs_model',
    fdimensionid BIGINT COMMENT 'epbs_dimension',
    fparentid BIGINT COMMENT 'epbs_struct_view',
    fisgroup BOOLEAN DEFAULT FALSE,
    fisdefault BOOLEAN DEFAULT FALSE,
    fisconsolidation BOOLEAN DEFAULT FALSE,
    frefentitydimid BIGINT COMMENT 'epbs_dimension',
    frefentityviewgpid BIGINT COMMENT 'epbs_struct_view',
    fentitydimensionid BIGINT COMMENT 'epbs_dimension'
);

CREATE TABLE epbs_businessdomain (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    fmodelid BIGINT COMMENT 'epbs_model'
);

CREATE TABLE epbs_bizmodel (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    fmodelid BIGINT COMMENT 'epbs_model',
    fenable CHAR(1) DEFAULT '0',
    ftype VARCHAR(50),
    fcubenumber VARCHAR(100),
    fdelflag CHAR(1) DEFAULT '0',
    fbusinessdomainid BIGINT,
    fdatamodelid BIGINT
);

CREATE TABLE epbs_dimmodelref (
    fid BIGINT PRIMARY KEY,
    fbusinessdomainid BIGINT COMMENT 'epbs_businessdomain',
    fbizmodelid BIGINT COMMENT 'epbs_bizmodel',
    fdimensionid BIGINT COMMENT 'epbs_dimension'
);

CREATE TABLE t_epbs_dimmodelref_view (
    fentryid BIGINT PRIMARY KEY,
    fid BIGINT COMMENT 'epbs_dimmodelref.dimviews',
    fseq INT,
    fviewid BIGINT COMMENT 'epbs_struct_view'
);

CREATE TABLE epbs_relationmodelentity (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    fbizmodelid BIGINT COMMENT 'epbs_bizmodel'
);

CREATE TABLE t_epbs_relmodel_member (
    fentryid BIGINT PRIMARY KEY,
    fid BIGINT COMMENT 'epbs_relationmodelentity.dimmembers',
    fseq INT,
    fviewid BIGINT COMMENT 'epbs_struct_view'
);

CREATE TABLE epbs_membertree (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    fshownumber VARCHAR(100),
    fshortname VARCHAR(200),
    fdescription VARCHAR(500),
    fmodelid BIGINT COMMENT 'epbs_model',
    fdimensionid BIGINT COMMENT 'epbs_dimension',
    fviewid BIGINT COMMENT 'epbs_struct_view',
    fviewgpid BIGINT COMMENT 'epbs_struct_view',
    fparentid BIGINT COMMENT 'epbs_membertree',
    flevel INT DEFAULT 0,
    fdseq INT DEFAULT 0,
    flongnumber VARCHAR(2000),
    fisleaf BOOLEAN DEFAULT TRUE,
    fenable CHAR(1) DEFAULT '1',
    freftype VARCHAR(20),
    frefmemberid BIGINT COMMENT 'epbs_membertree',
    fmemberid BIGINT COMMENT 'epbs_member',
    fsourcetype VARCHAR(20),
    fdatatype VARCHAR(20),
    fstoragetype VARCHAR(20),
    faggoprt VARCHAR(20),
    fversiontype VARCHAR(20),
    fobject VARCHAR(100),
    fsource VARCHAR(100),
    fcreator BIGINT,
    fmodifytime TIMESTAMP,
    fdefcurrencyid BIGINT COMMENT 'epbs_membertree',
    fisinnerorg BOOLEAN DEFAULT FALSE,
    fdrcrdirect VARCHAR(20),
    fstartyear INT DEFAULT 0,
    fstartmonth INT DEFAULT 0,
    fstartday INT DEFAULT 0,
    fendyear INT DEFAULT 0,
    fendmonth INT DEFAULT 0,
    fendday INT DEFAULT 0,
    fenum BIGINT DEFAULT 0
);

CREATE TABLE t_emr_entitybizrecord (
    FEntryID BIGINT PRIMARY KEY,
    fid BIGINT COMMENT 'epbs_membertree.bizchangerds',
    fchangetypeid BIGINT COMMENT 'emr_invchangetype',
    feffdate TIMESTAMP,
    fexpdate TIMESTAMP,
    fmodifier BIGINT,
    fmodifytime TIMESTAMP,
    fseq INT
);

CREATE TABLE epbs_member (
    fid BIGINT PRIMARY KEY,
    fdimensionid BIGINT COMMENT 'epbs_dimension',
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    fshortname VARCHAR(200),
    fdescription VARCHAR(500),
    fsourcetype VARCHAR(20),
    fdatatype VARCHAR(20),
    fobject VARCHAR(100),
    fsource VARCHAR(100),
    fdefcurrencyid BIGINT COMMENT 'epbs_membertree',
    fisinnerorg BOOLEAN DEFAULT FALSE,
    fdrcrdirect VARCHAR(20),
    fstartyear INT DEFAULT 0,
    fstartmonth INT DEFAULT 0,
    fstartday INT DEFAULT 0,
    fendyear INT DEFAULT 0,
    fendmonth INT DEFAULT 0,
    fendday INT DEFAULT 0,
    fenum BIGINT DEFAULT 0,
    fmodifytime TIMESTAMP
);

CREATE TABLE epbs_propertydefined (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    fmodelid BIGINT COMMENT 'epbs_model',
    fdimensionid BIGINT COMMENT 'epbs_dimension',
    fdatatype VARCHAR(20),
    ftimetype VARCHAR(20),
    frefdimensionid BIGINT COMMENT 'epbs_dimension'
);

CREATE TABLE t_epbs_propvalue (
    fentryid BIGINT PRIMARY KEY,
    fid BIGINT COMMENT 'epbs_propertydefined.propvalues',
    fseq INT,
    fnumber VARCHAR(100),
    fsourcename VARCHAR(200)
);

CREATE TABLE t_epbs_prop_viewgp (
    fpkid BIGINT PRIMARY KEY,
    fid BIGINT COMMENT 'epbs_propertydefined.viewgpids',
    fbasedataid BIGINT COMMENT 'epbs_struct_view'
);

CREATE TABLE epbs_propertydefinedvalue (
    fid BIGINT PRIMARY KEY,
    fpropertyid BIGINT COMMENT 'epbs_propertydefined'
);

CREATE TABLE epbs_membpropval (
    fid BIGINT PRIMARY KEY,
    fmemberid BIGINT,
    fpropertydefined BIGINT,
    fpropval VARCHAR(100)
);

CREATE TABLE emr_invchangetype (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(100),
    fname VARCHAR(200),
    fmodelid BIGINT COMMENT 'epbs_model',
    fchange VARCHAR(50)
);
