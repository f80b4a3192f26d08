-- 支付中心表结构 (MariaDB / MySQL)

-- stubs/: 云平台车场服务 (ParkService) 的本地替身读这张表; park_type 为 parkListByType 的类型,
-- group_pay_type 为 selectGroupPayType 的回答 (PlatformPayType 的 code)
CREATE TABLE IF NOT EXISTS cloud_park (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32) NOT NULL UNIQUE,
  park_name VARCHAR(128),
  total_park INT,
  park_type INT,
  group_pay_type VARCHAR(8)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS park_yz (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_id INT,
  park_code VARCHAR(32) NOT NULL UNIQUE,
  mch_id VARCHAR(64),
  sub_mchid VARCHAR(64),
  ali_park_id VARCHAR(64),
  notify_url VARCHAR(255),
  status INT NOT NULL DEFAULT 1,
  create_time DATETIME
) DEFAULT CHARSET = utf8mb4;

-- 交易流水; status 为 PayCenterTradeStatus 的编码
CREATE TABLE IF NOT EXISTS account_record (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  trade_no VARCHAR(64),
  out_trade_no VARCHAR(128),
  trade_type VARCHAR(32),
  terminal_type VARCHAR(32),
  pay_scene INT,
  income INT,
  status VARCHAR(16),
  trade_date DATETIME,
  pay_time DATETIME,
  create_time DATETIME,
  open_id VARCHAR(128),
  user_id VARCHAR(128),
  center_info VARCHAR(2000),
  center_seq_id VARCHAR(128),
  KEY idx_park_trade (park_code, trade_no),
  KEY idx_out_trade_no (out_trade_no),
  KEY idx_park_date (park_code, trade_date)
) DEFAULT CHARSET = utf8mb4;

-- 对账汇总
CREATE TABLE IF NOT EXISTS bill (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_id BIGINT,
  report_date VARCHAR(32),
  appid VARCHAR(64),
  third_count INT,
  third_total VARCHAR(32),
  platform_count INT,
  platform_total VARCHAR(32),
  result INT,
  create_time DATETIME,
  bill_platfrom INT,
  KEY idx_park_date (park_id, report_date)
) DEFAULT CHARSET = utf8mb4;

-- 对账详单; trade_time 为 yyyy-MM-dd 开头的字符串
CREATE TABLE IF NOT EXISTS bill_info (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_id BIGINT,
  appid VARCHAR(64),
  trade_time VARCHAR(32),
  trade_no VARCHAR(64),
  out_trade_no VARCHAR(128),
  third_total DECIMAL(12,2),
  platform_total DECIMAL(12,2),
  third_status VARCHAR(16),
  platform_status VARCHAR(16),
  result INT,
  `describe` VARCHAR(255),
  bill_platfrom INT,
  create_time DATETIME,
  KEY idx_park_time (park_id, trade_time)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS park_abc (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  merchant_id VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS park_abcnose (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  partner_id VARCHAR(64),
  merchant_id VARCHAR(64),
  pfx_path VARCHAR(255),
  pfx_pwd VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS park_abcnose_sign (
  id INT AUTO_INCREMENT PRIMARY KEY,
  result_code VARCHAR(16),
  result_des VARCHAR(255),
  phone_num VARCHAR(32),
  partner_id VARCHAR(64),
  plate_num VARCHAR(32),
  seq_no VARCHAR(64),
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  update_time DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  KEY idx_plate (plate_num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS park_ali_parking (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32)
) DEFAULT CHARSET = utf8mb4;

-- is_platform = 1: 平台配置 (getPlatformAliConfig)
CREATE TABLE IF NOT EXISTS park_alipay (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  sign_type INT,
  parent_id INT,
  app_id VARCHAR(64),
  partner_id VARCHAR(64),
  private_key TEXT,
  ali_public_key TEXT,
  notify_url VARCHAR(255),
  return_url VARCHAR(255),
  quit_url VARCHAR(255),
  is_platform TINYINT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS park_ccb (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  merchant_id VARCHAR(64),
  pos_id VARCHAR(64),
  branch_id VARCHAR(64),
  merchant_type VARCHAR(16),
  pub_key VARCHAR(1024)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS park_ccbnose (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  merchant_id VARCHAR(64),
  pos_id VARCHAR(64),
  branch_id VARCHAR(64),
  merchant_type VARCHAR(16),
  pub_key VARCHAR(1024)
) DEFAULT CHARSET = utf8mb4;

-- is_default = 1: 没有车场配置时的默认返利 (selectDefaultConfig)
CREATE TABLE IF NOT EXISTS park_config (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_id INT,
  return_yz VARCHAR(16),
  is_default TINYINT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS park_fujian (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  mch_no VARCHAR(64),
  device_no VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS park_gansu_nose (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  merchant_id VARCHAR(64),
  public_key_path VARCHAR(255),
  private_key_path VARCHAR(255),
  private_key_pwd VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS park_gansu_sign (
  id INT AUTO_INCREMENT PRIMARY KEY,
  merchant_id VARCHAR(64),
  plate_num VARCHAR(32),
  sign_type VARCHAR(16),
  sign_no VARCHAR(64),
  sign_status VARCHAR(8),
  KEY idx_mch_plate (merchant_id, plate_num)
) DEFAULT CHARSET = utf8mb4;

-- status = 1: 启用 (selectByParkCode; selectAllByParkCode 不看 status); is_platform = 1: 平台配置 (getPlatformWxConfig)
CREATE TABLE IF NOT EXISTS park_weixin (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_id INT,
  park_code VARCHAR(32),
  sign_type INT,
  parent_id INT,
  app_id VARCHAR(64),
  app_secret VARCHAR(128),
  mch_id VARCHAR(64),
  sub_mch_id VARCHAR(64),
  api_key VARCHAR(128),
  cert_path VARCHAR(255),
  notify_url VARCHAR(255),
  refund_notify_url VARCHAR(255),
  status TINYINT NOT NULL DEFAULT 1,
  is_platform TINYINT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

-- 微信红包; status 为微信红包查询的状态, 为空或 SENDING/SENT/RFUND_ING 时未完成
CREATE TABLE IF NOT EXISTS redpack (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  trade_no VARCHAR(64),
  out_trade_no VARCHAR(64),
  pre_pay_id VARCHAR(128),
  status VARCHAR(16),
  amount INT,
  send_name VARCHAR(64),
  union_id VARCHAR(64),
  remark VARCHAR(255),
  redpack_model INT,
  KEY idx_status (status)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS return_account (
  id INT AUTO_INCREMENT PRIMARY KEY,
  trade_no VARCHAR(64),
  park_id INT,
  paid_price DECIMAL(12,2),
  return_price DECIMAL(14,6),
  paycenter_aisle INT,
  KEY idx_trade_no (trade_no)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS third_info (
  pid VARCHAR(64) PRIMARY KEY,
  secret_key VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS zfb_order (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  order_num VARCHAR(64),
  plate_num VARCHAR(32),
  plate_color VARCHAR(16),
  enter_time BIGINT,
  exit_time BIGINT,
  zfb_seri_no VARCHAR(64),
  pay_type INT,
  status INT,
  biz_type INT,
  amount INT,
  trade_no VARCHAR(64),
  user_id VARCHAR(64),
  out_trade_no VARCHAR(128),
  zfb_trade_no VARCHAR(64),
  content VARCHAR(1024),
  order_time DATETIME,
  pay_time DATETIME,
  create_time DATETIME,
  update_time DATETIME,
  KEY idx_park_order (park_code, order_num),
  KEY idx_out_trade_no (out_trade_no)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS zfb_pay_park (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  ali_park_id VARCHAR(64),
  update_time DATETIME
) DEFAULT CHARSET = utf8mb4;
-- 车场收款账号、车场商户pid、业务类型 (1 场库, 2 路内)
ALTER TABLE zfb_pay_park ADD COLUMN IF NOT EXISTS zfb_account VARCHAR(64);
ALTER TABLE zfb_pay_park ADD COLUMN IF NOT EXISTS side_partner_id VARCHAR(64);
ALTER TABLE zfb_pay_park ADD COLUMN IF NOT EXISTS biz_type INT;

-- 支付宝停车缴费的平台(服务商)应用; is_default = 1: selectDefaultZfbPay
CREATE TABLE IF NOT EXISTS zfb_pay (
  id INT AUTO_INCREMENT PRIMARY KEY,
  app_id VARCHAR(64),
  private_key TEXT,
  ali_public_key TEXT,
  partner_id VARCHAR(64),
  sign_type VARCHAR(16),
  is_default TINYINT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS park_unionpay (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  mer_code VARCHAR(64),
  secret_key VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;
-- 无感支付订单 (银联): status 1 在场, 0 已离场; open_status 1 已开通无感支付 (签约状态推送)
CREATE TABLE IF NOT EXISTS autopay_order (
  id INT AUTO_INCREMENT PRIMARY KEY,
  park_code VARCHAR(32),
  order_num VARCHAR(64),
  plate_num VARCHAR(32),
  enter_time VARCHAR(19),
  exit_time VARCHAR(19),
  status INT,
  open_status INT,
  KEY idx_plate (plate_num, status)
) DEFAULT CHARSET = utf8mb4;
