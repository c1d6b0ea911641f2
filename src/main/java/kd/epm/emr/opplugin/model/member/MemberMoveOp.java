/*
 * Reorders sibling members of a dimension tree for the "move_up" and "move_down" operations after
 * the operation transaction ends. The endOperationTransaction method loads the selected members
 * and requires them all to share one parent. It then queries that parent's children on the moving
 * side, ordered by dseq, and calls swap for each selected member to trade list positions with its
 * neighbour. Finally it writes the changed dseq values back through a batch SQL update and
 * invalidates the member caches.
 */
package kd.epm.emr.opplugin.model.member;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.emr.opplugin.model.member.validator.MemberMoveValidator;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.util.DynamicObjectUtils;
import kd.epm.epbs.common.util.Pair;

/**
 * kd.epm.emr.opplugin.model.member.MemberMoveOp
 * 成员上移|下移 操作插件
 */
public class MemberMoveOp extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new MemberMoveValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		DynamicObject[] dataEntities = e.getDataEntities();

		// The operation's entities carry only ids here, so full rows are reloaded by id from the
		// validator helper.
		Set<Long> pks = Arrays.stream(dataEntities).map(item -> item.getLong("id")).collect(Collectors.toSet());
		Map<Long, DynamicObject> opDysMap = MemberMoveValidator.getOpDysMap(billEntityType.getName(), pks);

		Set<Long> parentIds = new HashSet<>(16);
		int maxSeq = 0;
		int minSeq = 0;
		long modelId = 0;
		long dimensionId = 0;
		long viewgpId = 0;
		for (int i = 0; i < dataEntities.length; i++) {
			DynamicObject dataEntity = dataEntities[i];
			Long id = dataEntity.getLong("id");
			dataEntity = opDysMap.get(id);
			if (dataEntity != null) {
				// The first selected entity gives the lower dseq bound and the last gives the
				// upper bound. Dimension, view group and model come from the last one found.
				if (i == 0) {
					minSeq = dataEntity.getInt("dseq");
				}
				maxSeq = dataEntity.getInt("dseq");
				parentIds.add(dataEntity.getLong("parent"));

				dimensionId = dataEntity.getLong("dimension");

				viewgpId = dataEntity.getLong("viewgp");

				modelId = dataEntity.getLong("model");
			}
		}
		if (parentIds.size() > 1) {
			throw new KDBizException(ResManager.loadKDString("不允许跨层级操作。", "MemberMoveOp_3", "epm-emr-opplugin", new Object[0]));
		}

		QFilter qFilter = new QFilter("parent", "=", parentIds.iterator().next());
		String orderBy = "dseq";
		// Moving up needs the siblings up to the last selection in ascending order. Moving down
		// needs the siblings from the first selection in descending order, so that index 0 is
		// always the far end of the range.
		if ("move_up".equals(e.getOperationKey())) {
			qFilter.and("dseq", "<=", maxSeq);
		} else {
			qFilter.and("dseq", ">=", minSeq);
			orderBy = "dseq desc";
		}
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(billEntityType.getName(), "number,dseq", new QFilter[]{qFilter}, orderBy, 10000);
		// This is the end row of the range. If it is a selected member, there is no neighbour to
		// swap with. That is why both checks below keep each swap index at 1 or more.
		int seq = dynamicObjects.isEmpty() ? 0 : dynamicObjects.get(0).getInt("dseq");

		if ("move_up".equals(e.getOperationKey()) && seq >= minSeq) {
			throw new KDBizException(ResManager.loadKDString("选择行包含该层次第一行。", "MemberMoveOp_4", "epm-emr-opplugin", new Object[0]));
		}
		if ("move_down".equals(e.getOperationKey()) && seq <= maxSeq) {
			throw new KDBizException(ResManager.loadKDString("选择行包含该层次最后一行。", "MemberMoveOp_5", "epm-emr-opplugin", new Object[0]));
		}

		DynamicObject[] dys = dynamicObjects.toArray(new DynamicObject[0]);

		Map<String, Pair<Integer, Integer>> indexMap = new HashMap<>(dynamicObjects.size());

		Set<String> memberNumbers = new HashSet<>(dynamicObjects.size());
		for (int i = 0; i < dynamicObjects.size(); i++) {
			String number = dynamicObjects.get(i).getString("number");
			// Maps each member number to its list index and its dseq. For example, siblings a, b,
			// c with dseq 1, 2, 3 moving c up give a→(0,1), b→(1,2), c→(2,3).
			indexMap.put(number, new Pair<>(i, dynamicObjects.get(i).getInt("dseq")));
		}
		if ("move_up".equals(e.getOperationKey())) {
			for (DynamicObject dataEntity : dataEntities) {
				swap(dataEntity, indexMap, dys, memberNumbers);
			}

		} else {
			// Moving down walks the selection from the end, so the member nearest the far end
			// moves first and frees the slot for the next one.
			for (int i = dataEntities.length - 1; i >= 0; i--) {
				DynamicObject dataEntity = dataEntities[i];
				swap(dataEntity, indexMap, dys, memberNumbers);
			}
		}

		DynamicObject dynamicObject = QueryServiceHelper.queryOne(billEntityType.getName(), "number", new QFilter[]{new QFilter("id", "=", parentIds.iterator().next())});
		if (dynamicObject != null) {
			String number = dynamicObject.getString("number");
			// Every tree row whose parent has this parent's number in the same view group gets the
			// new order, not only the original parent id.
			DynamicObjectCollection parents = QueryServiceHelper.query(billEntityType.getName(), "id", new QFilter[]{new QFilter("number", "=", number).and("viewgp", "=", viewgpId)});
			Set<String> pidSet = parents.stream().map(item -> item.getString("id")).collect(Collectors.toSet());

			List<Object[]> params = memberNumbers.stream().map(item -> new Object[]{indexMap.get(item).p2, item}).collect(Collectors.toList());
			EpbsModelCache modelCache = EpbsModelCacheHelper.getCacheClearThreadOnlyForBuildModel(modelId);
			DimTypeBean dimType = modelCache.getDimTypeByDimensionId(dimensionId);

			if (!pidSet.isEmpty()) {
				// Each param is the new dseq and the member number, so only the members touched by
				// swap are updated.
				DB.executeBatch(modelCache.getAppDBRoute(), "update " + dimType.getMemberTreeTable() + " set fdseq = ? where fnumber = ? and fparentid in (" + String.join(",", pidSet) + ")", params);
				DynamicObjectUtils.clearEntityCache(dimType.getMemberTreemodel());
				EpbsMemberCacheHelper.invalidate(modelId, dimensionId, true);
			}
		}

	}


	/**
	 * Swaps the member at pair.p1 with the entry at p1 - 1, which is the previous sibling when
	 * moving up and the next when moving down. It also exchanges their index/dseq pairs. In the
	 * example, c takes (1,2) and b takes (2,3), so c gets dseq 2 and b gets dseq 3. Both numbers
	 * are recorded for the update.
	 */
	public void swap(DynamicObject dataEntity, Map<String, Pair<Integer, Integer>> indexMap, DynamicObject[] dys, Set<String> memberNumbers) {
		String number = dataEntity.getString("number");
		Pair<Integer, Integer> pair = indexMap.get(number);
		if (pair != null) {
			DynamicObject nextMember = dys[pair.p1 - 1];
			DynamicObject thisMember = dys[pair.p1];
			dys[pair.p1 - 1] = thisMember;
			dys[pair.p1] = nextMember;

			String nextNumber = nextMember.getString("number");
			Pair<Integer, Integer> tempPair = indexMap.get(number);
			indexMap.put(number, indexMap.get(nextNumber));
			indexMap.put(nextNumber, tempPair);
			memberNumbers.add(number);
			memberNumbers.add(nextNumber);

		}
	}
}
