-- 支付中心表结构 (MariaDB / MySQL)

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
