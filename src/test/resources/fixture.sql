-- Shared test data: model 1 with its dimensions, views, members, business domains and models, properties and
-- change types; model 2 holds only a change type.
INSERT INTO epbs_model (fid, fnumber, fname) VALUES (1, 'M01', '模型一'), (2, 'M02', '模型二');

INSERT INTO epbs_dimtype (fid, fnumber, fname, ftype, fmembertreemodel, fmembertreetable, fbasemembermodel) VALUES
(11, 'Entity', '组织', 'Entity', 'emr_entitymembertree', 'epbs_membertree', 'epbs_member'),
(12, 'From', '来源组织', 'From', 'epbs_membertree', 'epbs_membertree', 'epbs_member'),
(13, 'Route', '主体路径', 'Route', 'epbs_membertree', 'epbs_membertree', 'epbs_member'),
(14, 'Currency', '币种', 'Currency', 'epbs_membertree', 'epbs_membertree', 'epbs_member'),
(15, 'Process', '过程', 'Process', 'epbs_membertree', 'epbs_membertree', 'epbs_member'),
(16, 'Account', '科目', 'Account', 'epbs_membertree', 'epbs_membertree', 'epbs_member'),
(17, 'Period', '期间', 'Period', 'epbs_periodmembertree', 'epbs_membertree', 'epbs_member'),
(18, 'InternalCompany', '内部公司', 'InternalCompany', 'epbs_membertree', 'epbs_membertree', 'epbs_member');

INSERT INTO epbs_dimension (fid, fnumber, fname, fmodelid, fdtypeidid, fissysdimension) VALUES
(101, 'Entity', '组织', 1, 11, FALSE), (102, 'FromEntity', '来源组织', 1, 12, TRUE),
(103, 'EntityRoute', '主体路径', 1, 13, TRUE), (104, 'Currency', '币种', 1, 14, TRUE),
(105, 'Process', '过程', 1, 15, TRUE), (106, 'Account', '科目', 1, 16, FALSE),
(107, 'Period', '期间', 1, 17, FALSE), (108, 'InternalCompany', '内部公司', 1, 18, FALSE),
(109, 'Entity2', '组织二', 1, 11, FALSE), (110, 'FromEntity2', '来源组织二', 1, 12, TRUE);

INSERT INTO epbs_struct_view (fid, fnumber, fname, fmodelid, fdimensionid, fparentid, fisgroup, fisdefault,
                              frefentitydimid, frefentityviewgpid, fentitydimensionid) VALUES
(201, 'EG01', '组织视图组', 1, 101, 0, TRUE, TRUE, 0, 0, 0), (202, 'EV01', '组织视图', 1, 101, 201, FALSE, TRUE, 0, 0, 0),
(203, 'EV02', '组织视图二', 1, 101, 201, FALSE, FALSE, 0, 0, 0), (204, 'EG02', '组织视图组二', 1, 101, 0, TRUE, FALSE, 0, 0, 0),
(211, 'FG01', '来源视图组', 1, 102, 0, TRUE, TRUE, 0, 0, 0), (212, 'FV01', '来源视图', 1, 102, 211, FALSE, TRUE, 101, 201, 0),
(221, 'RG01', '路径视图组', 1, 103, 0, TRUE, TRUE, 0, 0, 0), (222, 'RV01', '路径视图', 1, 103, 221, FALSE, TRUE, 0, 201, 102),
(223, 'RV02', '路径视图二', 1, 103, 221, FALSE, FALSE, 0, 291, 110),
(231, 'CG01', '币种视图组', 1, 104, 0, TRUE, TRUE, 0, 0, 0), (232, 'CV01', '币种视图', 1, 104, 231, FALSE, TRUE, 0, 0, 0),
(241, 'PG01', '过程视图组', 1, 105, 0, TRUE, TRUE, 0, 0, 0), (242, 'PV01', '过程视图', 1, 105, 241, FALSE, TRUE, 0, 0, 0),
(243, 'PV02', '过程视图二', 1, 105, 241, FALSE, FALSE, 0, 0, 0),
(251, 'AG01', '科目视图组', 1, 106, 0, TRUE, TRUE, 0, 0, 0), (252, 'AV01', '科目视图', 1, 106, 251, FALSE, TRUE, 0, 0, 0),
(255, 'AG02', '科目视图组二', 1, 106, 0, TRUE, FALSE, 0, 0, 0), (253, 'AV02', '科目视图二', 1, 106, 255, FALSE, FALSE, 0, 0, 0),
(254, 'AV03', '科目视图三', 1, 106, 255, FALSE, FALSE, 0, 0, 0),
(261, 'TG01', '期间视图组', 1, 107, 0, TRUE, FALSE, 0, 0, 0), (262, 'TV01', '期间视图', 1, 107, 261, FALSE, FALSE, 0, 0, 0),
(271, 'IG01', '内部公司视图组', 1, 108, 0, TRUE, TRUE, 0, 0, 0), (272, 'IV01', '内部公司视图', 1, 108, 271, FALSE, TRUE, 0, 0, 0),
(281, 'FG02', '来源视图组二', 1, 110, 0, TRUE, TRUE, 0, 0, 0), (282, 'FV02', '来源视图二', 1, 110, 281, FALSE, TRUE, 109, 291, 0),
(291, 'EG03', '组织二视图组', 1, 109, 0, TRUE, TRUE, 0, 0, 0), (292, 'EV03', '组织二视图', 1, 109, 291, FALSE, TRUE, 0, 0, 0);

INSERT INTO epbs_member (fid, fdimensionid, fnumber, fname, fsourcetype) VALUES
(402, 101, 'E01', '华东公司', '2'), (431, 106, 'Account', '科目', '1'), (432, 106, 'A01', '收入', '2'),
(434, 106, 'A0101', '主营收入', '2'), (472, 107, 'FY2024', '2024年', '2');

INSERT INTO epbs_membertree (fid, fnumber, fname, fshownumber, fmodelid, fdimensionid, fviewid, fviewgpid, fparentid,
    flevel, fdseq, flongnumber, fisleaf, fenable, freftype, frefmemberid, fmemberid, fsourcetype, fdatatype) VALUES
(301, 'Entity', '组织', 'Entity', 1, 101, 202, 201, 0, 1, 1, 'Entity', FALSE, '1', '1', 0, 0, '1', NULL),
(302, 'E01', '华东公司', 'E01', 1, 101, 202, 201, 301, 2, 1, 'Entity!E01', FALSE, '1', '1', 0, 402, '2', NULL),
(303, 'E02', '华南公司', 'E02', 1, 101, 202, 201, 301, 2, 2, 'Entity!E02', TRUE, '1', '1', 0, 0, '2', NULL),
(304, 'E03', '华北公司', 'E03', 1, 101, 202, 201, 301, 2, 3, 'Entity!E03', FALSE, '0', '1', 0, 0, '2', NULL),
(305, 'E0101', '上海公司', 'E0101', 1, 101, 202, 201, 302, 3, 1, 'Entity!E01!E0101', TRUE, '1', '1', 0, 0, '2', NULL),
(306, 'E0102', '杭州公司', 'E0102', 1, 101, 202, 201, 302, 3, 2, 'Entity!E01!E0102', TRUE, '0', '1', 0, 0, '2', NULL),
(307, 'E0301', '北京公司', 'E0301', 1, 101, 202, 201, 304, 3, 3, 'Entity!E03!E0301', TRUE, '0', '1', 0, 0, '2', NULL),
(311, 'Currency', '币种', 'Currency', 1, 104, 232, 231, 0, 1, 1, 'Currency', FALSE, '1', '1', 0, 0, '1', NULL),
(312, 'CNY', '人民币', 'CNY', 1, 104, 232, 231, 311, 2, 1, 'Currency!CNY', TRUE, '1', '1', 0, 0, '1', NULL),
(331, 'Account', '科目', 'Account', 1, 106, 252, 251, 0, 1, 1, 'Account', FALSE, '1', '1', 0, 431, '1', '1'),
(332, 'A01', '收入', 'A01', 1, 106, 252, 251, 331, 2, 1, 'Account!A01', FALSE, '1', '1', 0, 432, '2', '1'),
(333, 'A02', '成本', 'A02', 1, 106, 252, 251, 331, 2, 2, 'Account!A02', FALSE, '1', '1', 0, 0, '2', '1'),
(334, 'A0101', '主营收入', 'A0101', 1, 106, 252, 251, 332, 3, 1, 'Account!A01!A0101', TRUE, '1', '1', 0, 434, '2', '1'),
(335, 'A0101', '主营收入', 'A0101', 1, 106, 252, 251, 333, 3, 2, 'Account!A02!A0101', TRUE, '1', '2', 334, 434, '2', '1'),
(341, 'Account', '科目', 'Account', 1, 106, 253, 255, 0, 1, 1, 'Account', FALSE, '1', '1', 0, 0, '1', '1'),
(342, 'B01', '费用', 'B01', 1, 106, 253, 255, 341, 2, 1, 'Account!B01', TRUE, '1', '1', 0, 0, '2', '1'),
(351, 'Account', '科目', 'Account', 1, 106, 254, 255, 0, 1, 1, 'Account', FALSE, '1', '1', 0, 0, '1', '1'),
(352, 'B01', '费用', 'B01', 1, 106, 254, 255, 351, 2, 1, 'Account!B01', TRUE, '1', '2', 342, 0, '2', '1'),
(371, 'Period', '期间', 'Period', 1, 107, 262, 261, 0, 1, 1, 'Period', FALSE, '1', '1', 0, 0, '1', NULL),
(372, 'FY2024', '2024年', 'FY2024', 1, 107, 262, 261, 371, 2, 1, 'Period!FY2024', TRUE, '1', '1', 0, 472, '2', NULL),
(391, 'Entity2', '组织二', 'Entity2', 1, 109, 292, 291, 0, 1, 1, 'Entity2', TRUE, '1', '1', 0, 0, '1', NULL);

INSERT INTO emr_invchangetype (fid, fnumber, fname, fmodelid, fchange) VALUES
(501, 'InitNewlyAdded', '初始新增', 1, 'add'), (502, 'Disable', '停用', 1, 'disable'), (503, 'InitNewlyAdded', '初始新增', 2, 'add');
INSERT INTO t_emr_entitybizrecord (FEntryID, fid, fchangetypeid, feffdate, fexpdate, fmodifier, fmodifytime, fseq) VALUES
(3021, 302, 501, '2024-01-01 00:00:00', NULL, 1, '2024-01-01 00:00:00', 1),
(3061, 306, 502, '2024-07-01 00:00:00', NULL, 1, '2024-07-01 00:00:00', 2),
(3062, 306, 501, '2024-01-01 00:00:00', '2024-06-30 00:00:00', 1, '2024-01-01 00:00:00', 1);

INSERT INTO epbs_businessdomain (fid, fnumber, fname, fmodelid) VALUES
(600, 'Default_Business_Domain', '默认业务模型', 1), (601, 'D01', '报表域', 1), (602, 'D02', '预算域', 1), (603, 'D03', '合并域', 1);
INSERT INTO epbs_bizmodel (fid, fnumber, fname, fmodelid, fenable, fbusinessdomainid, fdatamodelid) VALUES
(701, 'BM01', '报表模型', 1, '0', 0, 7001), (702, 'BM02', '预算模型', 1, '1', 602, 7002);
INSERT INTO epbs_dimmodelref (fid, fbusinessdomainid, fbizmodelid, fdimensionid) VALUES
(6011, 601, 0, 106), (6031, 603, 0, 101), (6032, 603, 0, 104);
INSERT INTO t_epbs_dimmodelref_view (fentryid, fid, fseq, fviewid) VALUES (60111, 6011, 1, 252), (60311, 6031, 1, 203), (60321, 6032, 1, 232);
INSERT INTO epbs_relationmodelentity (fid, fnumber, fname, fbizmodelid) VALUES (801, 'F01', '组织字段', 701);
INSERT INTO t_epbs_relmodel_member (fentryid, fid, fseq, fviewid) VALUES (8011, 801, 1, 203);

INSERT INTO epbs_propertydefined (fid, fnumber, fname, fmodelid, fdimensionid, fdatatype, frefdimensionid) VALUES
(901, 'P01', '行业', 1, 106, '2', 0), (902, 'P02', '备注', 1, 106, '1', 0), (903, 'P03', '币种', 1, 106, '3', 104);
INSERT INTO epbs_propertydefined (fid, fnumber, fname, fmodelid, fdimensionid, fdatatype, ftimetype) VALUES (904, 'P05', '成立日期', 1, 106, '4', '1');
INSERT INTO t_epbs_propvalue (fentryid, fid, fseq, fnumber, fsourcename) VALUES (9011, 901, 1, 'V1', '制造'), (9012, 901, 2, 'V2', '零售');
INSERT INTO t_epbs_prop_viewgp (fpkid, fid, fbasedataid) VALUES (9021, 902, 251);
INSERT INTO epbs_propertydefinedvalue (fid, fpropertyid) VALUES (9921, 902);
INSERT INTO epbs_membpropval (fid, fmemberid, fpropertydefined, fpropval) VALUES (9901, 432, 901, '9011'), (9902, 432, 903, '311'), (9903, 432, 904, '2020');
