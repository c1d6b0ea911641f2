-- Example data for the launcher: one model with an Entity dimension, its From dimension, a Route dimension and a
-- Currency dimension, their view groups and views, a few members, and two properties that a member uses.
INSERT INTO epbs_model (fid, fnumber, fname) VALUES (1, 'M01', '示例模型');

INSERT INTO epbs_dimtype (fid, fnumber, fname, ftype, fmembertreemodel, fmembertreetable, fbasemembermodel) VALUES
(11, 'Entity', '组织', 'Entity', 'emr_entitymembertree', 'epbs_membertree', 'epbs_member'),
(12, 'From', '来源组织', 'From', 'epbs_membertree', 'epbs_membertree', 'epbs_member'),
(13, 'Route', '主体路径', 'Route', 'epbs_membertree', 'epbs_membertree', 'epbs_member'),
(14, 'Currency', '币种', 'Currency', 'epbs_membertree', 'epbs_membertree', 'epbs_member'),
(15, 'Process', '过程', 'Process', 'epbs_membertree', 'epbs_membertree', 'epbs_member'),
(16, 'Account', '科目', 'Account', 'epbs_membertree', 'epbs_membertree', 'epbs_member'),
(17, 'Period', '期间', 'Period', 'epbs_periodmembertree', 'epbs_membertree', 'epbs_member'),
(18, 'InternalCompany', '内部公司', 'InternalCompany', 'epbs_membertree', 'epbs_membertree', 'epbs_member'),
(19, 'Version', '版本', 'Version', 'epbs_membertree', 'epbs_membertree', 'epbs_member');

INSERT INTO epbs_dimension (fid, fnumber, fname, fmodelid, fdtypeidid, fissysdimension) VALUES
(101, 'Entity', '组织', 1, 11, FALSE),
(102, 'FromEntity', '来源组织', 1, 12, TRUE),
(103, 'EntityRoute', '主体路径', 1, 13, TRUE),
(104, 'Currency', '币种', 1, 14, TRUE);

INSERT INTO epbs_struct_view (fid, fnumber, fname, fmodelid, fdimensionid, fparentid, fisgroup, fisdefault,
                              frefentitydimid, frefentityviewgpid, fentitydimensionid) VALUES
(201, 'EG01', '组织视图组', 1, 101, 0, TRUE, TRUE, 0, 0, 0),
(202, 'EV01', '组织视图', 1, 101, 201, FALSE, TRUE, 0, 0, 0),
(211, 'FG01', '来源组织视图组', 1, 102, 0, TRUE, TRUE, 0, 0, 0),
(212, 'FV01', '来源组织视图', 1, 102, 211, FALSE, TRUE, 101, 201, 0),
(221, 'RG01', '主体路径视图组', 1, 103, 0, TRUE, TRUE, 0, 0, 0),
(222, 'RV01', '主体路径视图', 1, 103, 221, FALSE, TRUE, 0, 201, 102),
(231, 'CG01', '币种视图组', 1, 104, 0, TRUE, TRUE, 0, 0, 0),
(232, 'CV01', '币种视图', 1, 104, 231, FALSE, TRUE, 0, 0, 0);

INSERT INTO epbs_member (fid, fdimensionid, fnumber, fname, fsourcetype) VALUES
(401, 101, 'Entity', '组织', '1'),
(402, 101, 'E01', '华东公司', '2'),
(403, 101, 'E02', '华南公司', '2'),
(404, 101, 'E0101', '上海公司', '2'),
(411, 104, 'Currency', '币种', '1'),
(412, 104, 'CNY', '人民币', '1');

INSERT INTO epbs_membertree (fid, fnumber, fname, fshownumber, fmodelid, fdimensionid, fviewid, fviewgpid, fparentid,
                             flevel, fdseq, flongnumber, fisleaf, fenable, freftype, fmemberid, fsourcetype) VALUES
(301, 'Entity', '组织', 'Entity', 1, 101, 202, 201, 0, 1, 1, 'Entity', FALSE, '1', '1', 401, '1'),
(302, 'E01', '华东公司', 'E01', 1, 101, 202, 201, 301, 2, 1, 'Entity!E01', FALSE, '1', '1', 402, '2'),
(303, 'E02', '华南公司', 'E02', 1, 101, 202, 201, 301, 2, 2, 'Entity!E02', TRUE, '1', '1', 403, '2'),
(304, 'E0101', '上海公司', 'E0101', 1, 101, 202, 201, 302, 3, 1, 'Entity!E01!E0101', TRUE, '1', '1', 404, '2'),
(311, 'Currency', '币种', 'Currency', 1, 104, 232, 231, 0, 1, 1, 'Currency', FALSE, '1', '1', 411, '1'),
(312, 'CNY', '人民币', 'CNY', 1, 104, 232, 231, 311, 2, 1, 'Currency!CNY', TRUE, '1', '1', 412, '1');

INSERT INTO emr_invchangetype (fid, fnumber, fname, fmodelid, fchange) VALUES
(501, 'InitNewlyAdded', '初始新增', 1, 'add'),
(502, 'Disable', '停用', 1, 'disable');

INSERT INTO epbs_propertydefined (fid, fnumber, fname, fmodelid, fdimensionid, fdatatype, ftimetype, frefdimensionid) VALUES
(602, 'P01', '币种属性', 1, 101, '3', NULL, 104),
(603, 'P02', '成立日期', 1, 101, '4', '1', 0);
INSERT INTO epbs_membpropval (fid, fmemberid, fpropertydefined, fpropval) VALUES (9601, 302, 602, '311'), (9602, 302, 603, '2020');
