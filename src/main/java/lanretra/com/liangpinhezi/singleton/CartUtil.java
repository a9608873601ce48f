/*
 * Tracks the shopping cart as process-wide static state. cartGoodList holds each distinct good
 * once, in the order it was first added, and cartGoodNumber holds its quantity. Every mutator
 * updates both together, so each list entry has a map entry with a count of at least one.
 * getTotalCartNumber relies on that, because unboxing a missing count would throw.
 */
package lanretra.com.liangpinhezi.singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanretra.com.liangpinhezi.application.ModificationApp;
import lanretra.com.liangpinhezi.model.good.Good;
import lanretra.com.liangpinhezi.util.ContextUtilKt;

/**
 *需要管理：
 *（1）哪些商品被加入购物车
 *（2）被加入购物车的商品的数量
 */
public class CartUtil {

	//加入购物车中的商品
	public static List<Good> cartGoodList = new ArrayList<>();
	
	//商品加入购物车的数量
	public static Map<Good, Integer> cartGoodNumber = new HashMap<>();
	
	/**
	 * 获取购物车中所有商品的数量
	 * @return
	 */
	public static int getTotalCartNumber(){
		int count = 0;
		for(Good good : cartGoodList){
			// Sums per-good counts by walking the list, e.g. goods with counts 2 and 3 give 5.
			count += cartGoodNumber.get(good);
		}
		return count;
	}
	
	/**
	 * 获取购物车中某个商品的数量
	 * @param good
	 * @return
	 */
	public static int getCartGoodNumber(Good good){
		// A good that was never added, or has been fully removed, reports 0 rather than null.
		return cartGoodNumber.containsKey(good) == false ? 0 : cartGoodNumber.get(good);
	}
	
	/**
	 * 添加商品到购物车
	 * @param good
	 * @param number
	 */
	public static void addGood(Good good, int number){
		// A zero quantity is ignored before any stock check or toast.
		if(number == 0) return;

        int origin = getCartGoodNumber(good);
        // The whole request is rejected when the new total would exceed stock. For example, 3
        // already in the cart plus 3 requested against leftNO 5 gives 6 > 5, so only the toast
        // appears and nothing changes.
        if(number + origin > good.leftNO){

            ContextUtilKt.toastCenter(ModificationApp.getInstance(), "超过了商品的最大库存量~");
            return;
        }

		if(cartGoodList.contains(good)){
			number += cartGoodNumber.get(good);
			cartGoodNumber.put(good, number);
		}else{
			cartGoodList.add(good);
			cartGoodNumber.put(good, number);
		}
	}
	
	/**
	 * 从购物车中移除商品
	 * @param good
	 */
	public static void removeGood(Good good){
		if(cartGoodList.contains(good)){
			int number = cartGoodNumber.get(good);
			// Decrements by exactly one; a good at count 1 leaves both collections instead of
			// staying at zero.
			if(number != 1){
				cartGoodNumber.put(good, number - 1);
			}else{
				cartGoodList.remove(good);
				cartGoodNumber.remove(good);
			}
		}
	}
	
	/**
	 * 清空购物车
	 */
	public static void removeAll(){
		cartGoodList.clear();
		cartGoodNumber.clear();
	}
}
