/*
 * Turns two latitude/longitude pairs into an angle in degrees and maps that angle to one of eight
 * Chinese compass labels. GetDirection relies on GetJiaoDu for the angle.
 */
package com.alterel.utils;

public class CalculateDirection {

	/*
	 * 传入两点的经纬度参数，即可算出方位角
	 */
	public static  double GetJiaoDu(double lat1,double lng1,double lat2,double lng2)
	{
		double P1Lati= lat1;// 第1点纬度坐标
		double P1Longi= lng1; //第1点经度坐标

		double P2Lati= lat2; //第2点纬度坐标
		double P2Longi= lng2; //第2点经度坐标

		double PI=3.14159265358979323846;
		double radLatP1= P1Lati / 180 * PI; //把经纬度换算成弧度
		double radLongiP1=P1Longi / 180 * PI; // 180度=PI
		double radLatP2=P2Lati / 180 * PI;
		double radLongiP2=P2Longi / 180 * PI;

		if (radLongiP1 == radLongiP2) {
			/* 同经线： 如果P1纬度大于P2，结果为270；
			 如果P1纬度小于P2，结果为90，相等则不存在 */
			if (radLatP1 > radLatP2)
				return 270 ;
			else if (radLatP1 < radLatP2)
				return 90 ;
			else
				return -1;
		}else{
			// 两点的纬差^2+同纬度的经度差^2，所得数求算术二次方根即为偏离角度。偏离方向由正负判断（因为反正切-π/2<θ<π/2）
			double temp = 4*Math.pow((Math.sin((radLatP1 - radLatP2) / 2)), 2) - Math.pow((Math.sin((radLongiP1 - radLongiP2) / 2) * ((Math.cos(radLatP1) - (Math.cos(radLatP2))))), 2);
			// For latitudes within ±90 both the root and the divisor are non-negative, so the atan
			// gives 0 to 90 degrees. The branches below place it by quadrant: a 30-degree result
			// with P1 east and north of P2 returns 210.
			temp = Math.sqrt(temp);
			temp = temp / (Math.sin(Math.abs(radLongiP1 - radLongiP2) / 2) * (Math.cos(radLatP1) + Math.cos(radLatP2)));
			double temp1 = Math.atan(temp);
			temp1 = temp1 / PI * 180; // 90度=0.5π，-90度=-0.5π
			if (radLongiP1 > radLongiP2) // p1在东、p2在西
				if (radLatP1 > radLatP2) // p1在北方、p2在南方
					return temp1 + 180;
				else // p1在南方、p2在北方
					return 180 - temp1;
			else // p1在西、p2在东
				if (radLatP1> radLatP2) // p1在北方、p2在南方
					return 360 - temp1;
				else // p1在南方、p2在北方
					return temp1;
		}
	}
	public static String GetDirection(double lat1,double lng1,double lat2,double lng2){
		double jiaodu=GetJiaoDu(lat1,lng1,lat2,lng2);
		// Bands are half-open on the low side. The -1 returned for identical points satisfies the
		// first test and yields "东". Only a NaN angle fails every test and reaches the null
		// return.
		if((jiaodu<=10.00)||(jiaodu>350.00))
			return "东";
		else if((jiaodu>10.00)&&(jiaodu<=80.00))
			return "东北";
		else if((jiaodu>80.00)&&(jiaodu<=100.00))
			return "北";
		else if((jiaodu>100.00)&&(jiaodu<=170.00))
			return "西北";
		else if((jiaodu>170.00)&&(jiaodu<=190.00))
			return "西";
		else if((jiaodu>190.00)&&(jiaodu<=260.00))
			return "西南";
		else if((jiaodu>260.00)&&(jiaodu<=280.00))
			return "南";
		else if((jiaodu>280.00)&&(jiaodu<=350.00))
			return "东南";
		return null;
	}
}
