/*
 * Stub server (stand-in for the app's server, which can't be had): the Hessian services the app
 * calls, each answer computed from the in-memory state.
 */
package stubserver;

import com.iherus.evderio.webservice.authz.Authorization;
import com.iherus.evderio.webservice.security.VerifyCode;
import com.iherus.evderio.webservice.transaction.ExTransaction;
import com.iherus.evderio.webservice.transaction.TradeTypes;
import com.iherus.evderio.webservice.transaction.WalletTransaction;
import com.iherus.evderio.webservice.transaction.YjTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubState.add;
import static stubserver.StubState.byId;
import static stubserver.StubState.list;
import static stubserver.StubState.number;
import static stubserver.StubState.page;
import static stubserver.StubState.pick;
import static stubserver.StubState.wallet;

final class StubServices {
	static final String SUCCESS = "SUCCESS";
	static final String WRONG_PAY_PASSWORD = "支付密码错误";
	static final String[] YJ_COLUMNS = { "id", "uname", "master", "state", "awardcoin", "bonus", "bcounter", "bonuslimit" };
	static final String[] EXTRA_COLUMNS = { "id", "name", "purdate", "state", "quantity", "bonus", "bcounter", "bonuslimit" };
	static final int EXTRA_PRICE = 100;

	private StubServices() {
	}

	static class AuthorizationService implements Authorization {
		private final StubState s;

		AuthorizationService(StubState s) {
			this.s = s;
		}

		public String login(String key, String uname, String password) {
			Map<String, Object> user = s.userBy("uname", uname);
			if (user == null || !user.get("password").equals(password)) {
				return s.error("用户名或密码错误");
			}
			return s.ok(s.record(user));
		}

		public String sniffing(String key) {
			return s.ok(SUCCESS);
		}

		public String getUserInfo(String key, long userId) {
			Map<String, Object> user = s.user(userId);
			if (user == null) {
				return s.error("用户不存在");
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("id", user.get("id"));
			info.put("userid", user.get("id"));
			info.put("authstate", user.get("authstate"));
			info.put("name", user.get("realname"));
			info.put("idcard", user.get("idcard"));
			return s.ok(info);
		}

		public String validateRName(String key, long userId, String realName, String idCardNo) {
			Map<String, Object> user = s.user(userId);
			if (user == null || number(user.get("authstate")) != 1 || !user.get("realname").equals(realName)
					|| !((String) user.get("idcard")).equalsIgnoreCase(idCardNo)) {
				return s.error("姓名或身份证号码不符");
			}
			return s.ok(s.record(user));
		}

		public String authenticateRName(String key, long userId, String realName, String idCardNo) {
			Map<String, Object> user = s.user(userId);
			if (user == null || realName == null || realName.trim().length() < 2 || idCardNo == null || idCardNo.length() != 18) {
				return s.error("实名认证失败");
			}
			user.put("realname", realName.trim());
			user.put("idcard", idCardNo.toUpperCase());
			user.put("authstate", 1);
			return s.ok(SUCCESS);
		}
	}

	static class VerifyCodeService implements VerifyCode {
		private final StubState s;

		VerifyCodeService(StubState s) {
			this.s = s;
		}

		public String sendMailVcode(String key, String email, String uname, EmailType type) {
			Map<String, Object> user = s.userBy("email", email);
			Map<String, Object> reply = new HashMap<String, Object>();
			if (user == null || !user.get("uname").equals(uname)) {
				reply.put("code", -1);
				reply.put("msg", "邮箱未绑定");
			} else {
				// No mail is sent here: the code is only appended to the state's outbox, where
				// checkVcode and lastCode read it back.
				s.sendCode(email);
				reply.put("code", 2);
				reply.put("msg", "验证码已发送");
			}
			return s.ok(reply);
		}

		public String sendSmsVcode(String key, String mobile, MobileType type) {
			Map<String, Object> reply = new HashMap<String, Object>();
			if (s.userBy("mobile", mobile) == null) {
				reply.put("code", "-1");
				reply.put("msg", "手机号未绑定");
			} else {
				// No SMS is sent here either; the code only goes to the outbox, keyed by the
				// mobile number.
				s.sendCode(mobile);
				reply.put("code", "2");
				reply.put("msg", "验证码已发送");
			}
			return s.ok(reply);
		}

		public String checkVcode(String key, String receiver, String code) {
			return s.ok(code != null && code.equals(s.lastCode(receiver)));
		}
	}

	static class WalletService implements WalletTransaction {
		private final StubState s;

		WalletService(StubState s) {
			this.s = s;
		}

		public String getAllTradeAccounts(String key, long userId) {
			Map<String, Object> user = s.user(userId);
			return user == null ? s.error("用户不存在") : s.ok(list(user, "cards"));
		}

		public String deleteTradeAccount(String key, long accountId) {
			for (Map<String, Object> user : s.users) {
				Map<String, Object> card = byId(list(user, "cards"), accountId);
				if (card != null) {
					list(user, "cards").remove(card);
					return s.ok(SUCCESS);
				}
			}
			return s.error("账户不存在");
		}

		public String defaultTradeAccount(String key, long userId, long accountId) {
			Map<String, Object> user = s.user(userId);
			if (user == null || byId(list(user, "cards"), accountId) == null) {
				return s.error("账户不存在");
			}
			for (Map<String, Object> card : list(user, "cards")) {
				card.put("defaulted", number(card.get("id")) == accountId ? 1 : 0);
			}
			return s.ok(SUCCESS);
		}

		public String cardSupport(String key) {
			return s.ok(s.banks);
		}

		public String addTradeAccount(String key, long userId, String accountNo, int bankId, String bankName) {
			Map<String, Object> user = s.user(userId);
			Map<String, Object> bank = null;
			for (Map<String, Object> b : s.banks) {
				if (number(b.get("bank_id")) == bankId) {
					bank = b;
				}
			}
			if (user == null || bank == null || accountNo == null || accountNo.length() < 16) {
				return s.error("账户信息有误");
			}
			Map<String, Object> card = new LinkedHashMap<String, Object>();
			card.put("id", s.newId());
			card.put("account", accountNo);
			card.put("bank_id", bankId);
			card.put("bank_name", bank.get("bank_name"));
			card.put("bank_type", bank.get("bank_desc"));
			card.put("bank_logo", bank.get("bank_logo"));
			card.put("defaulted", list(user, "cards").isEmpty() ? 1 : 0);
			list(user, "cards").add(card);
			return s.ok(SUCCESS);
		}

		public String verifyPayPassword(String key, long userId, String rsaPwd) {
			return s.ok(s.payPasswordMatches(s.user(userId), rsaPwd));
		}

		public String updatePayPassword(String key, long userId, String rsaPwd) {
			Map<String, Object> user = s.user(userId);
			String password = user == null ? null : s.decrypt(user, rsaPwd);
			if (password == null || !password.matches("\\d{6}")) {
				return s.error("支付密码须为6位数字");
			}
			user.put("paypassword", password);
			return s.ok(SUCCESS);
		}

		public String transfer(String key, long userId, long accountId, String rsaPwd, int quantity, boolean flag,
				String remark) {
			Map<String, Object> user = s.user(userId);
			Map<String, Object> target = s.user(accountId);
			if (!s.payPasswordMatches(user, rsaPwd)) {
				return s.error(WRONG_PAY_PASSWORD);
			} else if (target == null || target == user) {
				return s.error("收款账号不存在");
			} else if (quantity <= 0 || number(wallet(user).get("yjcoin")) < quantity) {
				return s.error("一九币不足");
			}
			add(wallet(user), "yjcoin", -quantity);
			add(wallet(target), "yjcoin", quantity);
			return s.ok(SUCCESS);
		}

		public String widthdrawal(String key, long userId, int quantity, String rsaPwd, long accountId) {
			Map<String, Object> user = s.user(userId);
			if (!s.payPasswordMatches(user, rsaPwd)) {
				return s.error(WRONG_PAY_PASSWORD);
			} else if (byId(list(user, "cards"), accountId) == null) {
				return s.error("提现账户不存在");
			} else if (quantity <= 0 || number(wallet(user).get("awardcoin")) < quantity) {
				return s.error("金币不足");
			}
			add(wallet(user), "awardcoin", -quantity);
			return s.ok(SUCCESS);
		}
	}

	/**
	 * Collects the accounts' rewards (awardcoin) and bonus into the wallet as the trade type says.
	 */
	static void collect(Map<String, Object> user, List<Map<String, Object>> accounts, TradeTypes type) {
		boolean rewards = type == TradeTypes.RBCOINS || type == TradeTypes.REWARDS_TO_YJ || type == TradeTypes.RBCOINS_TO_SHOPPING;
		boolean bonus = type != TradeTypes.REWARDS_TO_YJ;
		String into = type == TradeTypes.RBCOINS || type == TradeTypes.BONUS ? "awardcoin"
				: type == TradeTypes.RBCOINS_TO_SHOPPING ? "shoppingcoin" : "yjcoin";
		for (Map<String, Object> account : accounts) {
			if (rewards && account.containsKey("awardcoin")) {
				add(wallet(user), into, number(account.get("awardcoin")));
				account.put("awardcoin", 0);
			}
			if (bonus) {
				add(wallet(user), into, number(account.get("bonus")));
				add(account, "bcounter", number(account.get("bonus")));
				account.put("bonus", 0);
			}
		}
	}

	/** A page of the user's accounts of a kind, in the given order. */
	static String accounts(StubState s, long userId, String kind, Comparator<Map<String, Object>> order, int page, int size,
			String... columns) {
		Map<String, Object> user = s.user(userId);
		if (user == null) {
			return s.error("用户不存在");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(list(user, kind));
		Collections.sort(rows, order);
		return s.ok(page(rows, page, size, columns));
	}

	/** Activates one of the user's accounts of a kind once the pay password matches. */
	static String activate(StubState s, long userId, String kind, long accountId, String rsaPwd) {
		Map<String, Object> user = s.user(userId);
		if (!s.payPasswordMatches(user, rsaPwd)) {
			return s.error(WRONG_PAY_PASSWORD);
		}
		Map<String, Object> account = byId(list(user, kind), accountId);
		if (account == null) {
			return s.error("账号不存在");
		}
		account.put("state", 2);
		return s.ok(SUCCESS);
	}

	static class YjService implements YjTransaction {
		private final StubState s;

		YjService(StubState s) {
			this.s = s;
		}

		public String getYjAccounts(String key, long userId, int page, int pageSize) {
			return accounts(s, userId, "yjAccounts", new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					int byMaster = Double.compare(number(b.get("master")), number(a.get("master")));
					return byMaster != 0 ? byMaster : Double.compare(number(a.get("id")), number(b.get("id")));
				}
			}, page, pageSize, YJ_COLUMNS);
		}

		public String activateAccount(String key, long userId, long yjAccountId, String rsaPwd) {
			return activate(s, userId, "yjAccounts", yjAccountId, rsaPwd);
		}

		public String relateAccount(String key, long userId, String uname, String rsaPwd) {
			Map<String, Object> user = s.user(userId);
			String password = user == null ? null : s.decrypt(user, rsaPwd);
			for (Iterator<Map<String, Object>> it = s.spareYjAccounts.iterator(); it.hasNext();) {
				Map<String, Object> account = it.next();
				if (account.get("uname").equals(uname) && account.get("password").equals(password)) {
					it.remove();
					list(user, "yjAccounts").add(account);
					return s.ok(SUCCESS);
				}
			}
			return s.error("账号或密码错误");
		}

		public String collectCoins(String key, long userId, TradeTypes type, boolean flag) {
			Map<String, Object> user = s.user(userId);
			if (user == null || type == null) {
				return s.error("无法领取");
			}
			collect(user, list(user, "yjAccounts"), type);
			return s.ok(SUCCESS);
		}
	}

	static class ExService implements ExTransaction {
		private final StubState s;

		ExService(StubState s) {
			this.s = s;
		}

		public String getExtraSummation(String key, long userId) {
			Map<String, Object> user = s.user(userId);
			if (user == null) {
				return s.error("用户不存在");
			}
			double bonus = 0;
			for (Map<String, Object> account : list(user, "extraAccounts")) {
				bonus += number(account.get("bonus"));
			}
			Map<String, Object> sum = new HashMap<String, Object>();
			sum.put("quantity", list(user, "extraAccounts").size());
			sum.put("bonus", Math.round(bonus * 100) / 100.0);
			return s.ok(sum);
		}

		public String getExtraAccounts(String key, long userId, int page, int pageSize) {
			return accounts(s, userId, "extraAccounts", new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return ((String) b.get("purdate")).compareTo((String) a.get("purdate"));
				}
			}, page, pageSize, EXTRA_COLUMNS);
		}

		public String activateExtraAccount(String key, long userId, long extraAccountId, String rsaPwd) {
			return activate(s, userId, "extraAccounts", extraAccountId, rsaPwd);
		}

		public String deleteAccount(String key, long userId, long extraAccountId, String rsaPwd) {
			Map<String, Object> user = s.user(userId);
			if (!s.payPasswordMatches(user, rsaPwd)) {
				return s.error(WRONG_PAY_PASSWORD);
			}
			Map<String, Object> account = byId(list(user, "extraAccounts"), extraAccountId);
			if (account == null) {
				return s.error("账号不存在");
			}
			list(user, "extraAccounts").remove(account);
			return s.ok(SUCCESS);
		}

		public String purchaseExtraAccount(String key, long userId, int quantity, String rsaPwd) {
			Map<String, Object> user = s.user(userId);
			if (!s.payPasswordMatches(user, rsaPwd)) {
				return s.error(WRONG_PAY_PASSWORD);
			} else if (quantity <= 0 || number(wallet(user).get("yjcoin")) < quantity * EXTRA_PRICE) {
				return s.error("一九币不足");
			}
			add(wallet(user), "yjcoin", -quantity * EXTRA_PRICE);
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			for (int i = 0; i < quantity; i++) {
				long id = s.newId();
				Map<String, Object> account = new LinkedHashMap<String, Object>();
				account.put("id", id);
				account.put("name", user.get("uname") + "_ex" + id);
				account.put("purdate", now);
				account.put("state", 1);
				account.put("quantity", 1);
				account.put("bonus", 0);
				account.put("bcounter", 0);
				account.put("bonuslimit", 500);
				list(user, "extraAccounts").add(account);
			}
			return s.ok(SUCCESS);
		}

		public String collectCoins(String key, long userId, TradeTypes type, boolean flag) {
			Map<String, Object> user = s.user(userId);
			if (user == null || type == null || type == TradeTypes.REWARDS_TO_YJ) {
				return s.error("无法领取");
			}
			collect(user, list(user, "extraAccounts"), type);
			return s.ok(SUCCESS);
		}
	}
}
