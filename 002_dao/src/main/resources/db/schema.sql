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
