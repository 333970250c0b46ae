/*
 * The login reply. Gson fills the private fields by name: code and msg, which BaseObserver checks,
 * and data, the user record. The record holds an id, name, phone, balance and coin.
 */
package cn.evvonex.bean;

public class UserBean {
    private int code;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Everything but the id has a setter, so the record can be changed in place after parsing.
     */
    public static class Data {
        private int id;
        private String name;
        private String phone;
        private double balance;
        private double coin;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public double getCoin() {
            return coin;
        }

        public void setCoin(double coin) {
            this.coin = coin;
        }
    }
}
