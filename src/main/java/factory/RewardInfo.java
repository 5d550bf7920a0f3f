/*
 * Holds seven TextView references for one reward entry: number, time, name, roll, reward, state
 * and money. Fields are package-private and start null; each setter stores a view and its getter
 * returns that same view, with no formatting or checks.
 */
package factory;

import android.widget.TextView;

public class RewardInfo {

	TextView number;
	TextView  time;
	TextView  name;
	TextView  roll;
	TextView  reward;
	TextView  state;
	TextView  money;

	public TextView getNumber() {
		return number;
	}
	public void setNumber(TextView number) {
		this.number = number;
	}
	public TextView getMoney() {
		return money;
	}
	public void setMoney(TextView money) {
		this.money = money;
	}
	public TextView getName() {
		return name;
	}
	public void setName(TextView name) {
		this.name = name;
	}
	public TextView getRoll() {
		return roll;
	}
	public void setRoll(TextView roll) {
		this.roll = roll;
	}
	public TextView getState() {
		return state;
	}
	public void setState(TextView state) {
		this.state = state;
	}
	public TextView getReward() {
		return reward;
	}
	public void setReward(TextView reward) {
		this.reward = reward;
	}

	public TextView getTime() {
		return time;
	}
	public void setTime(TextView time) {
		this.time = time;
	}

	
	
}
