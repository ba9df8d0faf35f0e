package com.ue.oa.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ue.oa.user.breadcrumb.BreadCrumbHelper;
import com.ue.oa.user.entity.Department;
import com.ue.oa.user.entity.User;
import com.ue.oa.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules the people jobs rest on: the department tree walk and the pinyin of names. */
public class PeopleRulesTest {

	private static Department dept(long id, String pid) {
		Department d = new Department();
		d.setId(id);
		d.setPid(pid);
		d.setName("d" + id);
		return d;
	}

	@Test
	public void treeHangsEachDepartmentUnderItsParentAndCountsCheckedUsers() {
		List<Department> all = new ArrayList<Department>(List.of(dept(2011, "2001"), dept(2001, "2000"), dept(2003, "2000"), dept(9, "7")));
		User a = new User(1, "a");
		a.setPid(2011);
		User b = new User(2, "b");
		b.setPid(2001);
		all = BreadCrumbHelper.initDeptUsersData(all, List.of(a, b));
		List<Department> tree = BreadCrumbHelper.initDept(all, "2000");
		assertEquals(2, tree.size());
		assertEquals(2001, tree.get(0).getId());
		assertEquals(2011, tree.get(0).getDepts().get(0).getId());
		assertEquals(0, tree.get(1).getDepts().size());
		// A department outside the root's tree is left out; the ones taken are spent.
		assertEquals(9, all.get(3).getId());
		assertNull(all.get(0));

		b.setChecked(true);
		BreadCrumbHelper.CheckedPair pair = BreadCrumbHelper.countCheckedUsers(tree.get(0));
		assertEquals(1, pair.checked);
		assertEquals(2, pair.total);
	}

	@Test
	public void pinyinGivesInitialsAndFullSpellingAndKeepsOtherCharacters() {
		PinyinUtil.PinyinItem p = PinyinUtil.getInstance().toPinyin("赵敏A1", false);
		assertEquals("ZMA1", p.getFirstPinyin());
		assertEquals("ZHAOMINA1", p.getFullPinyin());
		assertEquals("chen", PinyinUtil.getInstance().toPinyin("陈", true, false));
	}
}
